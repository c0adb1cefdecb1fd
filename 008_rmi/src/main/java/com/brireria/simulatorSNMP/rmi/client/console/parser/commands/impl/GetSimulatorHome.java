/*
 * Prints the simulator's home directory as reported by the server. Parameters are ignored, and one
 * remote call returns the path. A server-side failure adds a local message and the server's
 * message to the returned status. A RemoteException is logged and its message is added the same
 * way.
 */
package com.brireria.simulatorSNMP.rmi.client.console.parser.commands.impl;

import com.brireria.simulatorSNMP.rmi.client.console.parser.OutputPrinter;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.AbstractCommand;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.ClientExecutionStatus;
import com.brireria.simulatorSNMP.rmi.commands.StringExecutionStatus;
import com.brireria.simulatorSNMP.rmi.interfaces.IRMIController;

import java.io.IOException;
import java.rmi.RemoteException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This command display ${SIMULATOR_HOME} directory
 * 
 *
 */
public class GetSimulatorHome extends AbstractCommand {

	private static final String CMD = "HOME";
	private static Logger logger = LogManager.getLogger(GetSimulatorHome.class);

	private IRMIController controller;

	public GetSimulatorHome(OutputPrinter printer, IRMIController controller) {
		super(printer, CMD);
		this.controller = controller;
	}

	@Override
	public ClientExecutionStatus execute(String command, String[] parameters) throws IOException {
		ClientExecutionStatus result = new ClientExecutionStatus();

		try {
			StringExecutionStatus executionStatus = controller.cmdGetSimulatorHome();

			if (executionStatus.isExecutedCorrectly()) {
				String simulatorHome = executionStatus.getResult();
				// The path is printed as the server returns it, with no client-side checks.
				getPrinter().print(simulatorHome);
			} else {
				String msg = "[HOME] Failed to display ${SIMULATOR_HOME}";
				logger.error(msg);
				// The local message is added before the server's reason, so runCmd prints them in
				// that order.
				result.addMessage(msg);
				result.addMessage(executionStatus.getMessage());
			}
		} catch (RemoteException e) {
			logger.error(e.getMessage(), e);
			result.addMessage(e.getMessage());
		}
		return result;
	}
}
