/*
 * Implements the HELP console command: each execution ignores its command text and parameters and
 * prints the help table from HelpPrinter through the printer supplied at construction.
 */
package com.brireria.simulatorSNMP.rmi.client.console.parser.commands.impl;

import com.brireria.simulatorSNMP.rmi.client.console.parser.OutputPrinter;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.AbstractCommand;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.ClientExecutionStatus;
import com.brireria.simulatorSNMP.rmi.client.help.HelpPrinter;

/**
 * Class which interprets HELP command.
 * 
 */
public class Help extends AbstractCommand {
	
	/** Name of the command. */
	private static final String CMD = "HELP";
	
	/**
	 * Constructor. Calls superclass constructor.
	 * 
	 * @param printer
	 *            object that will handle printing.
	 */
	public Help(OutputPrinter printer) {
		super(printer, CMD);	
	}

	@Override
	public ClientExecutionStatus execute(String command, String[] parameters){
		// No server call is made here, and the returned status has no messages added, so HELP
		// cannot report a failure through it.
		getPrinter().print(HelpPrinter.getHelpTable());
		
		return new ClientExecutionStatus();
	}
}
