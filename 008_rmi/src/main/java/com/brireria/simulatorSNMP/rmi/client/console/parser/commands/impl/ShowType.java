/*
 * Implements SHOW in menu state: fetches the states of all types in one server call and prints
 * each one through HelpPrinter, followed by an empty print. Parameters are ignored. Failures
 * become logged errors and messages on the returned status.
 */
package com.brireria.simulatorSNMP.rmi.client.console.parser.commands.impl;

import com.brireria.simulatorSNMP.rmi.client.console.parser.OutputPrinter;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.AbstractCommand;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.ClientExecutionStatus;
import com.brireria.simulatorSNMP.rmi.client.help.HelpPrinter;
import com.brireria.simulatorSNMP.rmi.commands.TypeListExecutionStatus;
import com.brireria.simulatorSNMP.rmi.dto.TypeDTO;
import com.brireria.simulatorSNMP.rmi.interfaces.IRMIController;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class which interprets SHOW command. It works at menu state of the program. It prints out state 
 * of every type.
 * 
 */

public class ShowType extends AbstractCommand {
	/** Name of the command. */
	private static final String CMD = "SHOW";
	
	/** Log4j Logger. */
	private static Logger logger = LogManager.getLogger(ShowType.class);
	/** Instance of the class which will be allowing client to connect with server. */
	private IRMIController controller;

	/**
	 * Constructor. Calls parent class constructor.
	 * 
	 * @param printer
	 *            object that will handle printing
	 * @param controller
	 *            instance of the object connecting with the server
	 */
	public ShowType(OutputPrinter printer, IRMIController controller) {
		super(printer, CMD);
		this.controller = controller;
	}

	@Override
	public ClientExecutionStatus execute(String command, String[] parameters) {
		ClientExecutionStatus status = new ClientExecutionStatus();
		try {
			TypeListExecutionStatus executionStatus = controller
					.cmdGetStates();
			// An empty list prints nothing and still counts as success, so no message is added.
			if (executionStatus.isExecutedCorrectly()) {
				List<TypeDTO> data = executionStatus.getResult();
				for (TypeDTO type : data) {
					HelpPrinter.printType(getPrinter(), type);
					// An empty print follows each type, including the last, to separate the
					// entries.
					getPrinter().print("");
				}
			} else {
				String msg = "[SHOW] Failed to show type";
				logger.error(msg);
				status.addMessage(msg);
				status.addMessage(executionStatus.getMessage());
			}
		} catch (Exception e) {
			String msg = "[SHOW] " + e.getMessage();
			logger.error(msg, e);
			status.addMessage(msg);
		}

		return status;
	}

}
