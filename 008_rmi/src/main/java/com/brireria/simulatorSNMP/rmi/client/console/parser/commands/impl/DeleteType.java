/*
 * Deletes a device type file on the server, identified by a path given as the first console
 * parameter. A single remote call does the work, and success is printed directly. Failures, remote
 * errors and a missing parameter are logged and added as messages to the returned status for the
 * caller to print.
 */
package com.brireria.simulatorSNMP.rmi.client.console.parser.commands.impl;

import com.brireria.simulatorSNMP.rmi.client.console.parser.OutputPrinter;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.AbstractCommand;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.ClientExecutionStatus;
import com.brireria.simulatorSNMP.rmi.commands.ExecutionStatus;
import com.brireria.simulatorSNMP.rmi.interfaces.IRMIController;

import java.io.IOException;
import java.rmi.RemoteException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Delete device type file.
 * 
 */
public class DeleteType extends AbstractCommand {

	private static final String CMD = "DELETE";

	private static final int PARAM_CNT = 1;

	private static final int PATH_INDEX = 0;

	private IRMIController controller;

	private static Logger logger = LogManager.getLogger(DeleteType.class);

	public DeleteType(OutputPrinter printer, IRMIController controller) {
		super(printer, CMD);
		this.controller = controller;
	}

	@Override
	public ClientExecutionStatus execute(String command, String[] parameters) throws IOException {
		ClientExecutionStatus result = new ClientExecutionStatus();

		// At least one parameter is needed; only the first is sent as the path, and any extra ones
		// are ignored.
		if (parameters.length >= PARAM_CNT) {
			try {
				String path = parameters[PATH_INDEX];

				ExecutionStatus executionStatus = controller.cmdDeleteTypeFile(path);

				// On failure the local message is added before the server's reason, so they appear
				// in that order.
				if (!executionStatus.isExecutedCorrectly()) {
					String msg = "[DELETE] Failed to delete type file";
					result.addMessage(msg);
					logger.error(msg);
					result.addMessage(executionStatus.getMessage());
				} else {
					getPrinter().print("[DELETE] Type file deleted");
				}

			} catch (RemoteException e) {
				logger.error(e.getMessage(), e);
				result.addMessage("[DOWNLOADTYPE] " + e.getMessage());
			}
		} else {
			// With no parameters the message reads "Expected parameters: 1, got: 0".
			String msg = "[DELETE] Failed to delete type file. Expected parameters: " + PARAM_CNT + ", got: "
					+ parameters.length;
			logger.error(msg);
			result.addMessage(msg);
		}

		return result;
	}
}
