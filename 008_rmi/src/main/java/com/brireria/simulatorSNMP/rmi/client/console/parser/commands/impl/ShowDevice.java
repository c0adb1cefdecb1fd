/*
 * Implements SHOW in device state: fetches from the server the state of the type fixed at
 * construction and prints it through HelpPrinter. Parameters are ignored. A reported failure or a
 * RemoteException leaves nothing printed and adds messages to the returned status, which stays
 * empty on success.
 */
package com.brireria.simulatorSNMP.rmi.client.console.parser.commands.impl;

import com.brireria.simulatorSNMP.rmi.client.console.parser.OutputPrinter;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.AbstractCommand;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.ClientExecutionStatus;
import com.brireria.simulatorSNMP.rmi.client.help.HelpPrinter;
import com.brireria.simulatorSNMP.rmi.commands.TypeExecutionStatus;
import com.brireria.simulatorSNMP.rmi.dto.TypeDTO;
import com.brireria.simulatorSNMP.rmi.interfaces.IRMIController;

import java.rmi.RemoteException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class which interprets SHOW command. It works at device state of the program.
 * It prints out state of the current type.
 * 
 */

public class ShowDevice extends AbstractCommand {
	/** Name of the command. */
	private static final String CMD = "SHOW";
	
	/** Log4j Logger. */
	private static Logger logger = LogManager.getLogger(ShowDevice.class);
	/** Instance of the class which will be allowing client to connect with server. */
	private IRMIController controller;
	/** Id of the current type. */
	private int typeId;

	/**
	 * Constructor. Calls parent class constructor.
	 * 
	 * @param printer
	 *            object that will handle printing
	 * @param controller
	 *            instance of the object connecting with the server
	 * @param typeId
	 *            id of the current type
	 */
	public ShowDevice(OutputPrinter printer, IRMIController controller, int typeId) {
		super(printer, CMD);
		this.controller = controller;
		this.typeId = typeId;
	}

	@Override
	public ClientExecutionStatus execute(String command, String[] parameters) {
		ClientExecutionStatus status = new ClientExecutionStatus();
		try {
			// The type id never changes after construction, so each execution queries the same
			// type again and prints its current server-side state rather than a cached copy.
			TypeExecutionStatus executionStatus = controller.cmdGetState(typeId);
			if (executionStatus.isExecutedCorrectly()) {
				TypeDTO data = executionStatus.getResult();
				// The DTO is passed straight to the printer helper; formatting of a type lives in
				// HelpPrinter.printType, which the menu-state SHOW also uses.
				HelpPrinter.printType(getPrinter(), data);		
			} else {
				String msg = "[SHOW] Failed to show device";
				logger.error(msg);
				status.addMessage(msg);
				// The context message comes first, then the server's explanation.
				status.addMessage(executionStatus.getMessage());
			}
					
		} catch (RemoteException e) {
			String msg = "[SHOW] " + e.getMessage();
			logger.error(msg, e);
			status.addMessage(msg);
		}

		return status;
	}

}
