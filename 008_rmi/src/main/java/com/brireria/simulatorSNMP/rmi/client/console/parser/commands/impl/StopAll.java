/*
 * Asks the server to stop every device of the type given at construction, through a single
 * cmdStopAll call. The command takes no parameters. A start notice, and on success a confirmation,
 * go to the printer. A failed status or a RemoteException is logged and its text is added to the
 * returned ClientExecutionStatus.
 */
package com.brireria.simulatorSNMP.rmi.client.console.parser.commands.impl;

import com.brireria.simulatorSNMP.rmi.client.console.parser.OutputPrinter;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.AbstractCommand;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.ClientExecutionStatus;
import com.brireria.simulatorSNMP.rmi.commands.ExecutionStatus;
import com.brireria.simulatorSNMP.rmi.interfaces.IRMIController;

import java.rmi.RemoteException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Command stopping all simulator devices
 */
public class StopAll extends AbstractCommand {

	private static final String CMD = "STOPALL";

	private static Logger logger = LogManager.getLogger(StopAll.class);

	private IRMIController controller;
	/**
	 * Stored as an Integer and handed to cmdStopAll unchanged.
	 */
	private Integer typeId;

	/**
	 * @param printer
	 *        Output device for displaying messages related to the command
	 *        execution
	 */
	public StopAll(OutputPrinter printer, IRMIController controller, Integer typeId) {
		super(printer, CMD);
		this.controller = controller;
		this.typeId = typeId;
	}

	@Override
	public ClientExecutionStatus execute(String command, String[] parameters) {
		ClientExecutionStatus status = new ClientExecutionStatus();

		try {
			// Printed before the remote call, so it shows even if stopping then fails.
			getPrinter().print("Stopping devices...");
			
			ExecutionStatus executionStatus = controller.cmdStopAll(typeId);

			if(executionStatus.isExecutedCorrectly()){
				getPrinter().print("[STOPALL] Devices stopped successfully!");
			} else {
				String msg = "[STOPALL] Failed to stop devices";
				logger.error(msg);
				status.addMessage(msg);
				// The server's reason follows the generic line, giving two messages in this order.
				status.addMessage(executionStatus.getMessage());
			}
			
		} catch (RemoteException e) {
			logger.error(e.getMessage(), e);
			// Only the raw exception message is added here, with no [STOPALL] prefix.
			status.addMessage(e.getMessage());
		}
		
		return status;
	}
}
