/*
 * Implements START in device state: starts one device, identified by the first parameter, within
 * the type fixed at construction. It announces the attempt, asks the controller to start the
 * device, then prints success or records the server's failure. Bad parameter counts, unparsable
 * ids and I/O failures are logged and turned into messages on the returned status; nothing is
 * rethrown.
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
 * The class which interprets START command in the program.
 * 
 */
public class Start extends AbstractCommand {
	/** Name of the command entered by the user. */
	private static final String CMD = "START";
	/** Amount of parameters expected. */
	private static final int PARAM_CNT = 1;
	/** Index of the parameter which is expected to be the device identifier. */
	private static final int ID_INDEX = 0;

	/** Log4j Logger. */
	private static Logger logger = LogManager.getLogger(Start.class);
	
	/** Class object which will be allows client to connect with the server. */
	private IRMIController controller;
	/** Type identifier currently being taken into consideration. */
	private int typeId;

	/**
	 * Constructor. Calls the superconstructor.
	 * 
	 * @param printer
	 *            object that will handle printing.
	 * @param controller
	 *            instance of the object connecting with the server.
	 * @param typeId
	 *            id of the type being currently selected.
	 */
	public Start(OutputPrinter printer, IRMIController controller, int typeId) {
		super(printer, CMD);
		this.controller = controller;
		this.typeId = typeId;
	}

	@Override
	public ClientExecutionStatus execute(String command, String[] parameters) {
		ClientExecutionStatus status = new ClientExecutionStatus();
		// Only the first parameter is used; with none, the else branch reports, for example,
		// 'Expected parameters: 1, got: 0'.
		if (parameters.length >= PARAM_CNT) {
			Integer deviceId;
			try {
				// Parsing happens before the 'Starting' line, so an id like 'x1' produces only the
				// format error and no announcement.
				deviceId = Integer.parseInt(parameters[ID_INDEX]);
				getPrinter().print("[START] Starting device " + deviceId + "...");
				ExecutionStatus executionStatus = controller.cmdStartDevice(
						typeId, deviceId);
				if (executionStatus.isExecutedCorrectly()) {
					getPrinter().print("[START] Device " + deviceId + " started successfully!");
				} else {
					String msg = "[START] Failed to start device " + deviceId;
					logger.error(msg);
					status.addMessage(msg);
					status.addMessage(executionStatus.getMessage());
				}
			} catch (NumberFormatException e) {
				String msg = "[START] Wrong type id format.";
				logger.error(msg, e);
				status.addMessage(msg);
			} catch (RemoteException e) {
				logger.error(e.getMessage(), e);
				status.addMessage("[START] " + e.getMessage());
			} catch (IOException e) {
				String msg = "[START] Failed to start device";
				logger.error(msg);
				status.addMessage(msg);
			}
		} else {
			String msg = "[START] Failed to select device. Expected parameters: "
					+ PARAM_CNT + ", got: " + parameters.length;
			logger.error(msg);
			status.addMessage(msg);
		}
		return status;
	}
}
