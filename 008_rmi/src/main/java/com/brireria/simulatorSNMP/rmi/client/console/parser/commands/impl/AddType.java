/*
 * Asks the server to build a device type from one or more file paths given as console parameters.
 * All parameters are joined into one space-separated string and sent in a single remote call. On
 * success the created type's ID is printed when the server returns an integer status. On failure,
 * both a local message and the server's message go into the returned status.
 */
package com.brireria.simulatorSNMP.rmi.client.console.parser.commands.impl;

import com.brireria.simulatorSNMP.rmi.client.console.parser.OutputPrinter;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.AbstractCommand;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.ClientExecutionStatus;
import com.brireria.simulatorSNMP.rmi.commands.ExecutionStatus;
import com.brireria.simulatorSNMP.rmi.commands.IntegerExecutionStatus;
import com.brireria.simulatorSNMP.rmi.interfaces.IRMIController;

import java.rmi.RemoteException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This command allows to add type file on server. It can be used to create
 * device type from mib files located on server. Usage example: ADD
 * mib/IF-MIB.mib mib/SNMPv2-MIB.mib
 * 
 *
 */
public class AddType extends AbstractCommand {

	private static final String CMD = "ADD";

	private static Logger logger = LogManager.getLogger(AddType.class);

	private IRMIController controller;

	/**
	 * Instantiates {@link AddType} command with default parameters.
	 */
	public AddType(OutputPrinter printer, IRMIController controller) {
		super(printer, CMD);
		this.controller = controller;
	}

	/**
	 * No parameter count is checked, so with no parameters an empty string is sent to the server.
	 */
	@Override
	public ClientExecutionStatus execute(String command, String[] parameters) {
		ClientExecutionStatus status = new ClientExecutionStatus();
		StringBuilder path = new StringBuilder();
		// For example, mib/IF-MIB.mib and mib/SNMPv2-MIB.mib become "mib/IF-MIB.mib
		// mib/SNMPv2-MIB.mib" after the trailing space is trimmed.
		for (String parameter : parameters) {
			path.append(parameter);
			path.append(" ");
		}

		try {
			ExecutionStatus executionStatus = controller.cmdAddType(path.toString().trim());
			if (executionStatus.isExecutedCorrectly()) {
				// The untrimmed builder is printed here, so the echoed paths keep their trailing
				// space.
				getPrinter().print("[ADD] Created device type for paths: " + path);
				// The ID is only printed when the returned status carries an integer result.
				if (executionStatus instanceof IntegerExecutionStatus) {
					getPrinter().print("[ADD] Device type ID: " + ((IntegerExecutionStatus) executionStatus).getResult());
				}
			} else {
				String msg = "[ADD] Failed to add path: " + path;
				status.addMessage(msg);
				status.addMessage(executionStatus.getMessage());
				logger.error(msg);
			}
		} catch (RemoteException e) {
			status.addMessage(e.getMessage());
			logger.error(e.getMessage(), e);
		}
		return status;
	}

}
