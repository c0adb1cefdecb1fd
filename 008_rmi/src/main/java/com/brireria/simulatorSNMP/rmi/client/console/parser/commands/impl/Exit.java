/*
 * Ends the client session without contacting the server: it prints a notice and asks the state
 * executor to shut down.
 */
package com.brireria.simulatorSNMP.rmi.client.console.parser.commands.impl;

import com.brireria.simulatorSNMP.rmi.client.console.parser.OutputPrinter;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.ClientExecutionStatus;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.StateChangeAbstractCommand;
import com.brireria.simulatorSNMP.rmi.client.console.parser.states.StateChangeExecutor;

/**
 * Exit the application, user get back to shell.
 * 
 *
 */
public class Exit extends StateChangeAbstractCommand {

	private static final String CMD = "EXIT";

	/**
	 * Instantiates a new {@link Exit} command with default parameters.
	 */
	public Exit(OutputPrinter printer, StateChangeExecutor executor) {
		super(printer, CMD, executor);
	}

	/**
	 * Closes remote session on application exit.
	 */
	@Override
	public ClientExecutionStatus execute(String command, String[] parameters) {
		getPrinter().print("Disconnecting...");
		// No remote call is made, so the simulator keeps running. With RmiConsole as executor the
		// process exits here and the status is never returned.
		getExecutor().doShutDown();
		return new ClientExecutionStatus();
	}
}
