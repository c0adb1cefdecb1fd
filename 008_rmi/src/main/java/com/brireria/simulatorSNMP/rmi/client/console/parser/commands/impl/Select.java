/*
 * Implements SELECT in menu state: checks with the server that a type with the given id exists
 * and, if so, switches the console into a DeviceMode bound to that id through the
 * StateChangeExecutor. The state changes only in the last branch. A server failure, a missing
 * type, a bad id format, too few parameters or a RemoteException each leave the state unchanged
 * and add messages to the returned status.
 */
package com.brireria.simulatorSNMP.rmi.client.console.parser.commands.impl;

import com.brireria.simulatorSNMP.rmi.client.console.parser.OutputPrinter;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.ClientExecutionStatus;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.StateChangeAbstractCommand;
import com.brireria.simulatorSNMP.rmi.client.console.parser.states.StateChangeExecutor;
import com.brireria.simulatorSNMP.rmi.client.console.parser.states.impl.DeviceMode;
import com.brireria.simulatorSNMP.rmi.commands.BooleanExecutionStatus;
import com.brireria.simulatorSNMP.rmi.interfaces.IRMIController;

import java.rmi.RemoteException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class which interprets SELECT command. Works only on the menu state of the program.
 * 
 */
public class Select extends StateChangeAbstractCommand {
	/** Name of the command. */
	private static final String CMD = "SELECT";
	/** Expected quantity of the parameters. */
	private static final int PARAM_CNT = 1;
	/** Expected index of the ID parameter. */
	private static final int ID_INDEX = 0;

	/** Log4j Logger. */
	private static Logger logger = LogManager.getLogger(Select.class);

	/** Instance of the object connecting with the server. */
	private IRMIController controller;

	/**
	 * Constructor. Calls parent class constructor.
	 * 
	 * @param printer
	 *            object that will handle printing
	 * @param executor
	 *            object that can change state of the program
	 * @param controller
	 *            instance of the object connecting with the server
	 * 
	 */
	public Select(OutputPrinter printer, StateChangeExecutor executor,
			IRMIController controller) {
		super(printer, CMD, executor);
		this.controller = controller;
	}

	@Override
	public ClientExecutionStatus execute(String command, String[] parameters) {
		ClientExecutionStatus result = new ClientExecutionStatus();
		if (parameters.length >= PARAM_CNT) {
			Integer typeId;
			try {
				typeId = Integer.parseInt(parameters[ID_INDEX]);
				BooleanExecutionStatus executionStatus = controller
						.cmdHasTypeWithID(typeId);
				if (!executionStatus.isExecutedCorrectly()) {
					String msg = "[SELECT] Failed to execute select";
					result.addMessage(msg);
					logger.error(msg);
					result.addMessage(executionStatus.getMessage());
				} else if (!executionStatus.getResult()) {
					String msg = "[SELECT] Invalid type ID";
					result.addMessage(msg);
					logger.error(msg);

				} else {
					// The new DeviceMode receives the same printer, controller and executor plus
					// the parsed id; for example, 'SELECT 3' enters the mode for type 3.
					getExecutor().doChangeState(
							new DeviceMode(getPrinter(), controller,
									getExecutor(), typeId));
					logger.debug("Entering type " + typeId);

				}
			} catch (NumberFormatException e) {
				String msg = "[SELECT] Invalid type ID format";
				logger.error(msg, e);
				result.addMessage(msg);
			} catch (RemoteException e) {
				logger.error(e.getMessage(), e);
				result.addMessage("[SELECT] " + e.getMessage());
			}
		} else {
			String msg = "[SELECT] Failed to select type. Expected parameters: "
					+ PARAM_CNT + ", got: " + parameters.length;
			logger.error(msg);
			result.addMessage(msg);
		}
		return result;
	}

}
