/*
 * Builds the fixed set of console commands offered when no device type is selected, covering type
 * management, server control and help. Each command is created once in the constructor from the
 * shared printer, controller and executor. No command receives a type id, and StartAll and StopAll
 * get null in its place. getCommands exposes the set, and getId reports the constant -1, which
 * tells this state apart from a DeviceMode built with a type id.
 */
package com.brireria.simulatorSNMP.rmi.client.console.parser.states.impl;

import com.brireria.simulatorSNMP.rmi.client.console.parser.OutputPrinter;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.Command;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.impl.AddType;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.impl.CommandNotFound;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.impl.DeleteType;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.impl.DownloadType;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.impl.End;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.impl.Exit;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.impl.Finish;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.impl.GenerateHardwareLicenseRequest;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.impl.GetSimulatorHome;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.impl.Help;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.impl.ListTypes;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.impl.RemoveType;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.impl.Save;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.impl.Select;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.impl.ShowType;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.impl.StartAll;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.impl.Status;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.impl.StopAll;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.impl.SummaryType;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.impl.UploadType;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.impl.ValidateType;
import com.brireria.simulatorSNMP.rmi.client.console.parser.states.State;
import com.brireria.simulatorSNMP.rmi.client.console.parser.states.StateChangeExecutor;
import com.brireria.simulatorSNMP.rmi.interfaces.IRMIController;

/**
 * Type mode.
 */
public class TypeMode implements State {

	/**
	 * Holds exactly the twenty-one commands assigned in the constructor; the array length and the
	 * assignments must change together, as an extra index throws and an unfilled slot stays null.
	 */
	private Command[] commands;
	/**
	 * Sentinel id returned by getId because this state is built without any type id.
	 */
	private static final int NO_ID = -1;

	public TypeMode(OutputPrinter printer, IRMIController controller, StateChangeExecutor executor) {
		commands = new Command[21];
		commands[0] = new AddType(printer, controller);
		commands[1] = new End(printer, controller, executor);
		commands[2] = new Exit(printer, executor);
		commands[3] = new Finish(printer, executor);
		commands[4] = new RemoveType(printer, controller);
		commands[5] = new Save(printer, controller);
		commands[6] = new Select(printer, executor, controller);
		commands[7] = new ShowType(printer, controller);
		// Passes null where DeviceMode passes its type id to StartAll and StopAll, so these
		// commands are built here without a type.
		commands[8] = new StartAll(printer, controller, null);
		commands[9] = new StopAll(printer, controller, null);
		commands[10] = new SummaryType(printer, controller);
		commands[11] = new Help(printer);
		commands[12] = new Status(printer, controller);
		commands[13] = new GenerateHardwareLicenseRequest(printer, controller);
		commands[14] = new ListTypes(printer, controller);
		commands[15] = new UploadType(printer, controller);
		commands[16] = new DownloadType(printer, controller);
		commands[17] = new ValidateType(printer, controller);
		commands[18] = new GetSimulatorHome(printer, controller);
		commands[19] = new DeleteType(printer, controller);
		commands[20] = new CommandNotFound(printer);
	}

	@Override
	public Command[] getCommands() {
		// Returns the internal array itself, so any change a caller makes is seen by every later
		// call.
		return commands;
	}

	@Override
	public int getId() {
		// Always -1, whichever commands run in this state.
		return NO_ID;
	}
}
