/*
 * Fallback command that accepts any keyword and reports it as unknown.
 */
package com.brireria.simulatorSNMP.rmi.client.console.parser.commands.impl;

import com.brireria.simulatorSNMP.rmi.client.console.parser.OutputPrinter;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.ClientExecutionStatus;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.Command;

public class CommandNotFound implements Command {

	private OutputPrinter printer;

	public CommandNotFound(OutputPrinter printer) {
		this.printer = printer;
	}

	@Override
	public boolean canParse(String command) {
		// Because runCmd runs the first command that accepts a line, a command that accepts
		// everything hides any command tried after it.
		return true;
	}

	@Override
	public ClientExecutionStatus execute(String command, String[] parameters) {
		// An empty line is ignored silently instead of being reported.
		if (command != null && command.length() > 0) {
			printer.printError("Invalid command: " + command + ". Type HELP to print available commands.");
		}
		// The error is already printed, so the status carries no message.
		return new ClientExecutionStatus();
	}

	@Override
	public String getCommand() {
		return "";
	}
}
