/*
 * Shows the summary of the single device type chosen at construction. It asks for that type's
 * state with cmdGetState and, on success, passes the returned TypeDTO to
 * HelpPrinter.printTypeSummary, which writes through this command's printer. Parameters are
 * ignored. A failed status adds a generic line followed by the server's message to the returned
 * ClientExecutionStatus. A RemoteException adds its message prefixed with [SUMMARY]. Both cases
 * are also logged.
 */
package com.brireria.simulatorSNMP.rmi.client.console.parser.commands.impl;

import com.brireria.simulatorSNMP.rmi.client.console.parser.OutputPrinter;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.AbstractCommand;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.ClientExecutionStatus;
import com.brireria.simulatorSNMP.rmi.client.help.HelpPrinter;
import com.brireria.simulatorSNMP.rmi.commands.TypeExecutionStatus;
import com.brireria.simulatorSNMP.rmi.dto.TypeDTO;
import com.brireria.simulatorSNMP.rmi.interfaces.IRMIController;

import java.rmi.RemoteException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Command used to display running device summary
 */
public class SummaryDevice extends AbstractCommand {

	/**
	 * SummaryType uses the same name; the two differ in that this one is built with a type id.
	 */
	private static final String CMD = "SUMMARY";

	private static Logger logger = LogManager.getLogger(SummaryDevice.class);

	private IRMIController controller;
	/**
	 * Type whose state is requested on every execution.
	 */
	private int typeId;
	
	/**
	 * @param printer
	 *        Device for displayed messages related to the command execution
	 */

	public SummaryDevice(OutputPrinter printer, IRMIController controller, int typeId) {
		super(printer, CMD);
		this.controller = controller;
		this.typeId = typeId;
	}

	@Override
	public ClientExecutionStatus execute(String command, String[] parameters) {

		ClientExecutionStatus status = new ClientExecutionStatus();

		try {
			TypeExecutionStatus executionStatus = controller.cmdGetState(typeId);

			if(executionStatus.isExecutedCorrectly()){
				TypeDTO data = executionStatus.getResult();
				// Layout is left to HelpPrinter, the same routine SummaryType calls for each type,
				// so one type prints the same way in both commands.
				HelpPrinter.printTypeSummary(getPrinter(), data);
			} else {
				String msg = "[SUMMARY] Failed to display summary for type";
				logger.error(msg);
				status.addMessage(msg);
				status.addMessage(executionStatus.getMessage());
			}

		} catch (RemoteException e) {
			String msg = "[SUMMARY] " + e.getMessage();
			logger.error(msg, e);
			status.addMessage(msg);
		}

		return status;
	}
}
