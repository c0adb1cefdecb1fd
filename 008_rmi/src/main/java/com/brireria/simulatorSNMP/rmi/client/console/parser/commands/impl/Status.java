/*
 * Fetches the server's welcome text with one cmdGetWelcome call and prints it when the call
 * succeeds. When the returned status reports failure, or a RemoteException is thrown, the problem
 * is logged and kept as messages in the returned ClientExecutionStatus, so the caller decides how
 * to show it. The command string and parameters are ignored.
 */
package com.brireria.simulatorSNMP.rmi.client.console.parser.commands.impl;

import com.brireria.simulatorSNMP.rmi.client.console.parser.OutputPrinter;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.AbstractCommand;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.ClientExecutionStatus;
import com.brireria.simulatorSNMP.rmi.commands.StringExecutionStatus;
import com.brireria.simulatorSNMP.rmi.interfaces.IRMIController;

import java.io.IOException;
import java.rmi.RemoteException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Command printing the RMI Server welcome/status message
 */
public class Status extends AbstractCommand {

	/**
	 * Name handed to AbstractCommand together with the printer.
	 */
	private static final String CMD = "STATUS";

	private static Logger logger = LogManager.getLogger(Status.class);

	private IRMIController controller;

	/**
	 * @param printer
	 *        Device used to output system messages during command execution
	 */

	public Status(OutputPrinter printer, IRMIController controller) {
		super(printer, CMD);
		this.controller = controller;

	}

	@Override
	public ClientExecutionStatus execute(String command, String[] parameters) throws IOException {
		ClientExecutionStatus result = new ClientExecutionStatus();

		try {
			// One remote call; the returned status carries either the text or the server's reason
			// for failing.
			StringExecutionStatus executionStatus = controller.cmdGetWelcome();
			
			if(executionStatus.isExecutedCorrectly()){
				String statusMessage = executionStatus.getResult();
				getPrinter().print(statusMessage);
			} else {
				String msg = "[STATUS] Failed to display status message";
				logger.error(msg);
				result.addMessage(msg);
				// The server's reason follows the generic line, so a failed call leaves two
				// entries in this order.
				result.addMessage(executionStatus.getMessage());
			}

		} catch (RemoteException e) {
			// Remote failures add only the raw exception message, without the [STATUS] prefix used
			// in the branch above.
			logger.error(e.getMessage(), e);
			result.addMessage(e.getMessage());
		}

		return result;
	}
}
