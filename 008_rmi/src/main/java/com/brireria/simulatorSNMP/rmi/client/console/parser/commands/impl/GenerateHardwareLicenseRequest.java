/*
 * Asks the server for a hardware license request and prints the text it returns. One remote call
 * does the work. A server-side failure adds a local message and the server's message to the
 * returned status. Any exception thrown during the call is logged and added as a message instead
 * of propagating to the caller.
 */
package com.brireria.simulatorSNMP.rmi.client.console.parser.commands.impl;

import com.brireria.simulatorSNMP.rmi.client.console.parser.OutputPrinter;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.AbstractCommand;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.ClientExecutionStatus;
import com.brireria.simulatorSNMP.rmi.commands.StringExecutionStatus;
import com.brireria.simulatorSNMP.rmi.interfaces.IRMIController;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Requests a hardware license request from the server and prints it.
 * 
 *
 */
public class GenerateHardwareLicenseRequest extends AbstractCommand {

	private static final String CMD = "HLREQ";

	private IRMIController controller;

	private static Logger logger = LogManager.getLogger(GenerateHardwareLicenseRequest.class);

	/**
	 * Instantiates a new {@link GenerateHardwareLicenseRequest} command with default parameters.
	 */
	public GenerateHardwareLicenseRequest(OutputPrinter printer, IRMIController controller) {
		super(printer, CMD);
		this.controller = controller;
	}

	@Override
	public ClientExecutionStatus execute(String command, String[] parameters) throws IOException {
		ClientExecutionStatus status = new ClientExecutionStatus();
		try {
			StringExecutionStatus executionStatus = controller.cmdGenerateHardwareLicenceRequest();

			if (executionStatus.isExecutedCorrectly()) {

				// The server's text is printed as returned, with no parameters read.
				getPrinter().print(executionStatus.getResult());

			} else {
				String msg = "[HLREQ] Failed generate hardware license request";
				status.addMessage(msg);
				status.addMessage(executionStatus.getMessage());
				logger.error(msg);
			}
		} catch (Exception e) {
			// Catching Exception covers RemoteException as well as runtime errors, so nothing
			// thrown by the call escapes execute despite its throws clause.
			String msg = "[SHOW] " + e.getMessage();
			logger.error(msg, e);
			status.addMessage(msg);
		}
		return status;
	}
}
