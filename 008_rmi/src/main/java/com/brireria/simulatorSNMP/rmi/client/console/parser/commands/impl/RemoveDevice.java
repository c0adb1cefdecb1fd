/*
 * Implements REMOVE for the device state: removes one device, identified by the first parameter,
 * from the type whose id was fixed when the command object was built. The id is parsed as an int,
 * and the removal is passed to the controller with both the type id and the device id. On success
 * the outcome is printed; otherwise it is turned into messages on the returned status.
 * Parameter-count, number-format, server and remote failures each end in a logged error and a
 * message, and none is rethrown.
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
 * Class which interprets REMOVE command. It works only at device state of the program.
 * 
 */

public class RemoveDevice extends AbstractCommand {
	/** Name of the command. */
	private static final String CMD = "REMOVE";
	/** Expected quantity of the parameters. */
	private static final int PARAM_CNT = 1;
	/** Expected index of the ID parameter. */
	private static final int ID_INDEX = 0;
	
	/** Log4j Logger. */
	private static Logger logger = LogManager.getLogger(RemoveDevice.class);
	/** Instance of the object connecting with the server. */
	private IRMIController controller;
	/** Selected type id. */
	private int typeId;

	/**
	 * Constructor. Calls parent constructor.
	 * 
	 * @param printer
	 *            object that will handle printing
	 * @param controller
	 *            instance of the object connecting with the server
	 * @param typeId
	 *            id of the selected type
	 */
	public RemoveDevice(OutputPrinter printer, IRMIController controller, int typeId) {
		super(printer, CMD);
		this.controller = controller;
		this.typeId = typeId;
	}

	@Override
	public ClientExecutionStatus execute(String command, String[] parameters) {
		ClientExecutionStatus status = new ClientExecutionStatus();
		// Extra parameters beyond the first are accepted and ignored; with zero parameters the
		// else branch reports, for example, 'Expected parameters: 1, got: 0'.
		if (parameters.length >= PARAM_CNT) {
			Integer deviceId;
			try {
				// A non-numeric or out-of-int-range id such as 'abc' or '99999999999' throws
				// NumberFormatException here, before anything is printed or sent.
				deviceId = Integer.parseInt(parameters[ID_INDEX]);
				getPrinter().print("Removing device " + deviceId + "...");
				// The type id comes from the constructor and is never reassigned, so the same
				// command object always targets the type that was selected when it was created.
				ExecutionStatus executionStatus = controller.cmdRemove(typeId,
						deviceId);
				if (executionStatus.isExecutedCorrectly()) {
					getPrinter().print("Device " + deviceId + " removed successfully!");
				} else {
					String msg = "[REMOVE] Failed to remove device " + deviceId
							+ ". Cause: invalid ID";
					logger.error(msg);
					status.addMessage(msg);
					status.addMessage(executionStatus.getMessage());
				}
			} catch (NumberFormatException e) {
				String msg = "[REMOVE] Invalid ID format";
				logger.error(msg, e);
				status.addMessage(msg);
			} catch (RemoteException e) {
				String msg = "[REMOVE] " + e.getMessage();
				logger.error(msg, e);
				status.addMessage(msg);
			}
		} else {
			String msg = "[REMOVE] Failed to remove device. Expected parameters: "
					+ PARAM_CNT + ", got: " + parameters.length;
			status.addMessage(msg);
			logger.error(msg);
		}

		return status;
	}
}
