/*
 * Returns the console from a nested menu to type mode by handing a new TypeMode to the state
 * executor.
 */
package com.brireria.simulatorSNMP.rmi.client.console.parser.commands.impl;

import com.brireria.simulatorSNMP.rmi.client.console.parser.OutputPrinter;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.ClientExecutionStatus;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.StateChangeAbstractCommand;
import com.brireria.simulatorSNMP.rmi.client.console.parser.states.StateChangeExecutor;
import com.brireria.simulatorSNMP.rmi.client.console.parser.states.impl.TypeMode;
import com.brireria.simulatorSNMP.rmi.interfaces.IRMIController;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This command is used on Devices or Device Types menu, it returns user to
 * previous menu.
 * 
 *
 */
public class Back extends StateChangeAbstractCommand {

	private static final String CMD = "BACK";

	private static Logger logger = LogManager.getLogger(Back.class);

	/**
	 * Kept only so that the new TypeMode gets the same remote controller.
	 */
	private IRMIController controller;

	/**
	 * Instantiates a new {@link Back} command with default parameters.
	 */
	public Back(OutputPrinter printer, StateChangeExecutor executor, IRMIController controller) {
		super(printer, CMD, executor);
		this.controller = controller;
	}

	/**
	 * Changes current state to {@link TypeMode}.
	 */
	@Override
	public ClientExecutionStatus execute(String command, String[] parameters) {
		// A fresh TypeMode is built each time from the same printer, controller and executor. The
		// empty status means runCmd prints nothing further.
		getExecutor().doChangeState(new TypeMode(getPrinter(), controller, getExecutor()));
		logger.debug("Entering type mode");
		return new ClientExecutionStatus();
	}
}
