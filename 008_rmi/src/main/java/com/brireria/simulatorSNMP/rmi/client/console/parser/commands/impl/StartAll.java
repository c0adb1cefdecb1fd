/*
 * Implements STARTALL: asks the server to start devices by passing the type id given at
 * construction, which may be null, to cmdStartAll. Parameters are ignored. Success prints a
 * confirmation, while a reported failure or a RemoteException is logged and added to the returned
 * status.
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
 * Class which interprets STARTALL command in the client part of the program.
 * 
 */
public class StartAll extends AbstractCommand {
	/** Name of the command. */
	private static final String CMD = "STARTALL";
	/** Log4j Logger. */
	private static Logger logger = LogManager.getLogger(StartAll.class);
	/** The class object which will be allowing client to connect with the server. */
	private IRMIController controller;
	/** Type id (null if not taken into account). */
	private Integer typeId;
	
	/**
	 * Constructor. Calls the superconstructor.
	 * 
	 * @param printer
	 *            object that will handle printing.
	 * @param controller
	 *            instance of the object connecting with the server.
	 * @param typeId
	 *            id of the type being currently selected (in the device mode).
	 */
	public StartAll(OutputPrinter printer, IRMIController controller, Integer typeId) {
		super(printer, CMD);
		this.controller = controller;
		this.typeId = typeId;
	}

	@Override
	public ClientExecutionStatus execute(String command, String[] parameters)
			throws IOException {
		ClientExecutionStatus result = new ClientExecutionStatus();
		try {
			getPrinter().print("Starting devices...");
			// The Integer field is passed unchanged, so a null reaches cmdStartAll as is; built
			// with 2 the call names type 2, and built with null the server decides the scope.
			ExecutionStatus executionStatus = controller.cmdStartAll(typeId);
			if (executionStatus.isExecutedCorrectly()) {
				getPrinter().print("Devices started successfully!");
			} else {
				String msg = "[STARTALL] Failed to start devices";
				logger.error(msg);
				result.addMessage(msg);
				result.addMessage(executionStatus.getMessage());
			}

		} catch (RemoteException e) {
			logger.error(e.getMessage(), e);
			// Unlike the failure branch, this remote message is added without a command prefix.
			// Only RemoteException is caught; other IOExceptions leave through the throws clause.
			result.addMessage(e.getMessage());
		}
		return result;
	}
}
