/*
 * Implements REMOVE for the menu state: deletes a whole type whose id is the first parameter,
 * using the single-argument cmdRemove rather than the type-plus-device form used in device state.
 * Success prints a confirmation. A missing id, an invalid id, an unparsable id or a RemoteException
 * produces a logged error and messages on the returned status instead.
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
 *Class which interprets REMOVE command. It works at menu state of the program.
 * 
 */

public class RemoveType extends AbstractCommand {
	/** Name of the command. */
	private static final String CMD = "REMOVE";
	
	/** Log4j Logger. */
	private static Logger logger = LogManager.getLogger(RemoveType.class);
	/** Instance of the object connecting with the server. */
	private IRMIController controller;
	
	/**
	 * Constructor. Calls parent constructor.
	 * 
	 * @param printer
	 *            object that will handle printing
	 * @param controller
	 *            instance of the object connecting with the server
	 */
	public RemoveType(OutputPrinter printer, IRMIController controller) {
		super(printer, CMD);
		this.controller = controller;
	}

	@Override
	public ClientExecutionStatus execute(String command, String[] parameters) {
		ClientExecutionStatus status = new ClientExecutionStatus();
		Integer typeId;
		if (parameters.length < 1) {
			String msg = "[REMOVE] Failed to remove type. Expected parameters: 1, got: 0";
			logger.error(msg);
			status.addMessage(msg);
			return status;
		}
		try {
			// The id is read from the first parameter and parsed as an int; for example, '7x' goes
			// to the NumberFormatException handler and nothing is sent to the server.
			typeId = Integer.parseInt(parameters[0]);
			ExecutionStatus executionStatus = controller.cmdRemove(typeId);
			if (executionStatus.isExecutedCorrectly()) {
				getPrinter().print("[REMOVE] Type " + typeId + " removed successfully!");
			} else {
				String msg = "[REMOVE] Invalid type ID: " + typeId;
				logger.error(msg);
				status.addMessage(msg);
				// A rejection by the server is reported as an invalid type id, followed by
				// whatever message the server returned.
				status.addMessage(executionStatus.getMessage());
			}	
		} catch (NumberFormatException e) {
			String msg = "[REMOVE] Invalid ID format";
			logger.error(msg, e);
			status.addMessage(msg);
		}
		catch (RemoteException e) {
			String msg = "[REMOVE] " + e.getMessage();
			logger.error(msg, e);
			status.addMessage(msg);
		}

		return status;
	}

}
