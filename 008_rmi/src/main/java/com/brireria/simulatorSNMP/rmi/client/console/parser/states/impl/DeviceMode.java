/*
 * Builds the fixed set of console commands offered while one device type is selected, and reports
 * that type's id. The constructor creates every command once, handing each the shared printer,
 * controller and executor as its constructor needs, and passes the type id to the commands that
 * act on that type's devices. getCommands then exposes the set and getId the id, both fixed from
 * construction on.
 */
package com.brireria.simulatorSNMP.rmi.client.console.parser.states.impl;

import com.brireria.simulatorSNMP.rmi.client.console.parser.OutputPrinter;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.Command;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.impl.AddDevice;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.impl.Back;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.impl.CommandNotFound;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.impl.End;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.impl.Exit;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.impl.Finish;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.impl.GetSimulatorHome;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.impl.Help;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.impl.RemoveDevice;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.impl.ReplaceType;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.impl.Save;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.impl.Select;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.impl.ShowDevice;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.impl.Start;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.impl.StartAll;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.impl.Status;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.impl.Stop;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.impl.StopAll;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.impl.SummaryDevice;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.impl.UpdateOid;
import com.brireria.simulatorSNMP.rmi.client.console.parser.states.State;
import com.brireria.simulatorSNMP.rmi.client.console.parser.states.StateChangeExecutor;
import com.brireria.simulatorSNMP.rmi.interfaces.IRMIController;

/**
 * Device mode.
 */
public class DeviceMode implements State {

	/**
	 * Sized for exactly the twenty commands set in the constructor; the length and the assignments
	 * must change together, since an extra index throws ArrayIndexOutOfBoundsException and an
	 * unfilled slot stays null.
	 */
	private Command[] commands;
	/**
	 * Type id given to the constructor and returned by getId; the same value is handed to each
	 * command built with id.
	 */
	private int typeId;

	public DeviceMode(OutputPrinter printer, IRMIController controller, StateChangeExecutor executor, int id) {
		typeId = id;
		commands = new Command[20];
		// AddDevice, RemoveDevice, ShowDevice, Start, Stop, StartAll, StopAll, SummaryDevice,
		// UpdateOid and ReplaceType receive the type id; the others do not.
		commands[0] = new AddDevice(printer, controller, id);
		commands[1] = new Back(printer, executor, controller);
		commands[2] = new End(printer, controller, executor);
		commands[3] = new Exit(printer, executor);
		commands[4] = new Finish(printer, executor);
		commands[5] = new RemoveDevice(printer, controller, id);
		commands[6] = new Save(printer, controller);
		commands[7] = new Select(printer, executor, controller);
		commands[8] = new ShowDevice(printer, controller, id);
		commands[9] = new Start(printer, controller, id);
		commands[10] = new Stop(printer, controller, id);
		commands[11] = new StartAll(printer, controller, id);
		commands[12] = new StopAll(printer, controller, id);
		commands[13] = new SummaryDevice(printer, controller, id);
		commands[14] = new Help(printer);
		commands[15] = new Status(printer, controller);
		commands[16] = new GetSimulatorHome(printer, controller);
		commands[17] = new UpdateOid(printer, controller, id);
		commands[18] = new ReplaceType(printer, controller, id);
		commands[19] = new CommandNotFound(printer);
	}

	@Override
	public Command[] getCommands() {
		// Returns the array itself, not a copy, so a caller that writes into it changes this
		// state's commands.
		return commands;
	}

	@Override
	public int getId() {
		// Unlike TypeMode, which always reports -1, this returns the id the state was built with.
		return typeId;
	}
}
