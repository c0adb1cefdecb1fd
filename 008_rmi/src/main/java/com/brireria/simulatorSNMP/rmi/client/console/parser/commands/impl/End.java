/*
 * Shuts down the remote simulator first and then the local console, printing progress around the
 * remote call.
 */
package com.brireria.simulatorSNMP.rmi.client.console.parser.commands.impl;

import com.brireria.simulatorSNMP.rmi.client.console.parser.OutputPrinter;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.ClientExecutionStatus;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.StateChangeAbstractCommand;
import com.brireria.simulatorSNMP.rmi.client.console.parser.states.StateChangeExecutor;
import com.brireria.simulatorSNMP.rmi.interfaces.IRMIController;

import java.rmi.RemoteException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class End extends StateChangeAbstractCommand {

	private static final String CMD = "END";

	private static Logger logger = LogManager.getLogger(End.class);

	/**
	 * Needed for the remote shutdown call; state changes go through the executor.
	 */
	private IRMIController controller;

	/**
	 * Instantiates a new {@link End} command with default parameters.
	 */
	public End(OutputPrinter printer, IRMIController controller, StateChangeExecutor executor) {
		super(printer, CMD, executor);
		this.controller = controller;
	}

	/**
	 * Shuts down server.
	 */
	@Override
	public ClientExecutionStatus execute(String command, String[] parameters) {
		ClientExecutionStatus status = null;
		try {
			getPrinter().print("Server shutdown pending...");
			// The server is stopped before the client exits. If this call throws RemoteException
			// the console keeps running and returns the error as its status.
			controller.cmdShutdown();
			getPrinter().print("Server shutdown complete...");
			getPrinter().print("Disconnecting...");
			// With RmiConsole as executor this exits the JVM, so the status on the next line is
			// only reached when doShutDown returns.
			getExecutor().doShutDown();
			status = new ClientExecutionStatus();
		} catch (RemoteException e) {
			status = new ClientExecutionStatus(e.getMessage());
			logger.error(e.getMessage(), e);
		}
		return status;
	}

}
