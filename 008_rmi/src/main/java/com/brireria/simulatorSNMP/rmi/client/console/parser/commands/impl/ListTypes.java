/*
 * Implements LISTTYPES: asks the server through the IRMIController for the available device types
 * and prints them with HelpPrinter. Failures are not thrown to the caller. A failure reported by
 * the server, or a RemoteException, becomes messages on the returned ClientExecutionStatus and an
 * error log entry, while success adds no messages.
 */
package com.brireria.simulatorSNMP.rmi.client.console.parser.commands.impl;

import com.brireria.simulatorSNMP.rmi.client.console.parser.OutputPrinter;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.AbstractCommand;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.ClientExecutionStatus;
import com.brireria.simulatorSNMP.rmi.client.help.HelpPrinter;
import com.brireria.simulatorSNMP.rmi.commands.StringListExecutionStatus;
import com.brireria.simulatorSNMP.rmi.interfaces.IRMIController;

import java.io.IOException;
import java.rmi.RemoteException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class which interprets LISTTYPES command.
 * 
 */
public class ListTypes extends AbstractCommand {
	
	/** Name of the command. */
	private static final String CMD = "LISTTYPES";
	/** Instance of the object connecting with the server. */
	private IRMIController controller;

	/** Log4j Logger. */
	private static Logger logger = LogManager.getLogger(ListTypes.class);
	
	/**
	 * Constructor. Calls parent class constructor.
	 * 
	 * @param printer
	 *            object that will handle printing
	 * @param controller
	 *            instance of the object connecting with the server
	 */

	public ListTypes(OutputPrinter printer, IRMIController controller) {
		super(printer, CMD);
		this.controller = controller;
	}

	@Override
	public ClientExecutionStatus execute(String command, String[] parameters)
			throws IOException {
		ClientExecutionStatus result = new ClientExecutionStatus();
		try {
			// Parameters are ignored; the list comes entirely from this remote call.
			StringListExecutionStatus executionStatus = controller
					.cmdGetAvailableTypes();
			// On a reported failure the fixed command-prefixed message goes first and the server's
			// own message second, so the context is read before the cause.
			if (!executionStatus.isExecutedCorrectly()) {
				String msg = "[LISTTYPES] Failed to list types";
				result.addMessage(msg);
				logger.error(msg);
				result.addMessage(executionStatus.getMessage());
			} else {
				HelpPrinter.printAvailableDevices(getPrinter(),
						executionStatus.getResult());

			}
		} catch (RemoteException e) {
			// Only RemoteException is caught; any other IOException from the calls in the try
			// block leaves through the method's throws clause.
			logger.error(e.getMessage(), e);
			result.addMessage("[LISTTYPES] " + e.getMessage());
		}
		return result;
	}

}
