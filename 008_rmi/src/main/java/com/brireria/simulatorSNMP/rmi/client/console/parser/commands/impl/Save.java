/*
 * Implements SAVE in menu state: asks the server to save, passing an optional path taken from the
 * first parameter. The outcome is printed on success or turned into messages on the returned
 * status. A RemoteException is logged and reported the same way.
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
 * Class which interprets SAVE command. It works only at menu state of the
 * program.
 * 
 */
public class Save extends AbstractCommand {
	/** Name of the command. */
	private static final String CMD = "SAVE";

	/** Log4j Logger. */
	private static Logger logger = LogManager.getLogger(Save.class);
	/** Optional parameter count. */
	private static final int OPTIONAL_PARAM_COUNT = 1;
	/** Expected index of the path parameter. */
	private static final int PATH_INDEX = 0;
	/** Instance of the object dedicated to connecting with the server. */
	private IRMIController controller;

	/**
	 * Constructor. Calls parent class constructor.
	 * 
	 * @param printer
	 *            object that will handle printing
	 * @param controller
	 *            instance of the object connecting with server
	 */
	public Save(OutputPrinter printer, IRMIController controller) {
		super(printer, CMD);
		this.controller = controller;
	}

	@Override
	public ClientExecutionStatus execute(String command, String[] parameters) {
		ClientExecutionStatus status = new ClientExecutionStatus();
		try {
			// With no parameters the path argument is null, so 'SAVE' sends null and 'SAVE
			// out.xml' sends 'out.xml'; what null means is decided by cmdSave on the server side.
			// Extra parameters are ignored.
			ExecutionStatus executionStatus = controller
					.cmdSave(parameters.length >= OPTIONAL_PARAM_COUNT ? parameters[PATH_INDEX]
							: null);
			if (executionStatus.isExecutedCorrectly()) {
				getPrinter().print("[SAVE] Save completed successfully!");
			} else {
				String msg = "[SAVE] Failed to execute save";
				logger.error(msg);
				status.addMessage(msg);
				// Both the generic failure text and the server's own explanation are kept, in that
				// order.
				status.addMessage(executionStatus.getMessage());
			}
		} catch (RemoteException e) {
			String msg = "[SAVE] " + e.getMessage();
			logger.error(msg, e);
			status.addMessage(msg);
		}

		return status;
	}
}
