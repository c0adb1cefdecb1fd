/*
 * Sets a new value for one OID within the device type fixed at construction. The first parameter
 * is the OID. All remaining parameters are joined with single spaces into the value, so a value
 * that arrived as several words is rebuilt as one string. OID and value are sent with the stored
 * type id to cmdUpdateOid. Success is printed. Too few parameters, a failed status or a
 * RemoteException is logged and returned as messages in the ClientExecutionStatus.
 */
package com.brireria.simulatorSNMP.rmi.client.console.parser.commands.impl;

import com.brireria.simulatorSNMP.rmi.client.console.parser.OutputPrinter;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.AbstractCommand;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.ClientExecutionStatus;
import com.brireria.simulatorSNMP.rmi.commands.ExecutionStatus;
import com.brireria.simulatorSNMP.rmi.interfaces.IRMIController;

import java.io.IOException;
import java.rmi.RemoteException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Command updating the defined OIDs for the simulator devices
 */
public class UpdateOid extends AbstractCommand {

	private static final String CMD = "UPDATEOID";

	/**
	 * An OID plus at least one value word; any further words are appended to the value.
	 */
	private static final int PARAM_CNT = 2;
	private static final int NEWVALUE_INDEX = 1;
	private static final int OID_INDEX = 0;
	
	private IRMIController controller;

	private static Logger logger = LogManager.getLogger(UpdateOid.class);

	/**
	 * Type id from the constructor, sent with every update.
	 */
	private int typeId;

	/**
	 * @param printer
	 *        Output device for displaying command execution messages
	 */

	public UpdateOid(OutputPrinter printer, IRMIController controller, int typeId) {
		super(printer, CMD);
		this.controller = controller;
		this.typeId = typeId;
	}

	@Override
	public ClientExecutionStatus execute(String command, String[] parameters) throws IOException {
		ClientExecutionStatus result = new ClientExecutionStatus();
		if (parameters.length >= PARAM_CNT) {

			try {
				String oid = parameters[OID_INDEX];
				StringBuilder sb = new StringBuilder(parameters[NEWVALUE_INDEX]);

				// Starts at PARAM_CNT because index 1 is already in the builder. Example:
				// {"1.3.6.1.2.1.1.5.0", "my", "host"} gives the value "my host".
				for (int i = PARAM_CNT; i < parameters.length; ++i) {
					sb.append(" ").append(parameters[i]);
				}

				String value = sb.toString();

				ExecutionStatus executionStatus = controller.cmdUpdateOid(typeId, oid, value);
				// On failure the server's reason is added after the generic line, so the result
				// holds two entries.
				if (!executionStatus.isExecutedCorrectly()) {
					String msg = "[UPDATEOID] Failed to update OID";
					result.addMessage(msg);
					logger.error(msg);
					result.addMessage(executionStatus.getMessage());

				} else {
					getPrinter().print("[UPDATEOID] OID updated successfully!");
				}

			} catch (NumberFormatException e) {
				String msg = "[UPDATEOID] Invalid type ID format";
				logger.error(msg, e);
				result.addMessage(msg);

			} catch (RemoteException e) {
				logger.error(e.getMessage(), e);
				result.addMessage("[UPDATEOID] " + e.getMessage());
			}
		} else {
			String msg = "[UPDATEOID] Failed to update OID. Expected parameters: " + PARAM_CNT + ", got: "
					+ parameters.length;
			logger.error(msg);
			result.addMessage(msg);
		}
		return result;
	}
}
