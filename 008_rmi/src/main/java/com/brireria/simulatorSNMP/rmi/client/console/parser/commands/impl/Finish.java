/*
 * Ends the client session under the FINISH keyword. It behaves the same as Exit, printing a notice
 * and asking the executor to shut down.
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
public class Finish extends StateChangeAbstractCommand {

	private static final String CMD = "FINISH";

	/**
	 * Instantiates a new {@link Finish} command with default parameters.
	 */
	public Finish(OutputPrinter printer, StateChangeExecutor executor) {
		super(printer, CMD, executor);
	}

	/**
	 * Closes remote session on application exit.
	 */
	@Override
	public ClientExecutionStatus execute(String command, String[] parameters) {
		getPrinter().print("Disconnecting...");
		// Only the local console is shut down and the server is not contacted. If the executor
		// exits the process, as RmiConsole's does, the following lines do not run.
		getExecutor().doShutDown();
		return new ClientExecutionStatus();
	}
}
