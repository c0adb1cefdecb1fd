/*
 * Validates a device type on the server in two remote steps. The first parameter is parsed as the
 * type id. cmdHasTypeWithID confirms that the type exists, and only then is cmdValidateType
 * called. A failed validation prints each OID with its error from the status's error map, and a
 * passing one prints a success line. A missing or non-numeric id, an unknown type, a failed status
 * or a RemoteException is logged and returned as messages in the ClientExecutionStatus.
 */
package com.brireria.simulatorSNMP.rmi.client.console.parser.commands.impl;

import com.brireria.simulatorSNMP.rmi.client.console.parser.OutputPrinter;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.AbstractCommand;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.ClientExecutionStatus;
import com.brireria.simulatorSNMP.rmi.commands.BooleanExecutionStatus;
import com.brireria.simulatorSNMP.rmi.interfaces.IRMIController;

import java.rmi.RemoteException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Command validating simulator type on the server side
 */
public class ValidateType extends AbstractCommand {

	private static final String CMD = "VALIDATE";

	private static Logger logger = LogManager.getLogger(ValidateType.class);

	/**
	 * Only the type id is needed; any extra parameters are ignored.
	 */
	private static final int PARAM_CNT = 1;
	private static final int ID_INDEX = 0;

	private IRMIController controller;

	/**
	 * @param printer
	 *        Output device for displaying messages related to the command
	 *        execution
	 */

	public ValidateType(OutputPrinter printer, IRMIController controller) {
		super(printer, CMD);
		this.controller = controller;
	}

	@Override
	public ClientExecutionStatus execute(String command, String[] parameters) {
		ClientExecutionStatus result = new ClientExecutionStatus();

		if (parameters.length >= PARAM_CNT) {
			Integer typeId;

			try {
				typeId = Integer.parseInt(parameters[ID_INDEX]);

				//check if type with such id exists on server
				BooleanExecutionStatus executionStatus = controller.cmdHasTypeWithID(typeId);
				
				// isExecutedCorrectly tells whether the call itself worked. getResult is read only
				// after that, and false means the server has no type with this id.
				if(!executionStatus.isExecutedCorrectly()){
					String msg = "[VALIDATE] Failed to execute validate";
					result.addMessage(msg);
					logger.error(msg);
					result.addMessage(executionStatus.getMessage());
					
				} else if (!executionStatus.getResult()) {
					String msg = "[VALIDATE] Invalid type ID";
					result.addMessage(msg);
					logger.error(msg);

				} else {

					// Reached only for an id the server confirmed, so validation never runs for an
					// unknown type.
					BooleanExecutionStatus booleanExecutionStatus = controller.cmdValidateType(typeId);

					if (!booleanExecutionStatus.isExecutedCorrectly()) {
						String msg = "[VALIDATE] Failed to execute validate";
						result.addMessage(msg);
						logger.error(msg);
						result.addMessage(booleanExecutionStatus.getMessage());

					} else if (!booleanExecutionStatus.getResult()) {
						// Validation errors are printed, not added to the result, so in this case
						// the returned status holds no messages.
						getPrinter().print("[VALIDATE] Errors found in type file:\n");
						// getErrors is used as a map from OID to error text, and each key is
						// looked up again inside the loop. Lines print in the map's iteration
						// order.
						for (String oid : booleanExecutionStatus.getErrors().keySet()) {
							getPrinter().print(oid + ": " + booleanExecutionStatus.getErrors().get(oid) + "\n");
						}	

					} else 
						getPrinter().print("[VALIDATE] Type successfully validated");
				}

			} catch (NumberFormatException e) {
				// Reached for a first parameter such as "abc"; neither remote call is made.
				String msg = "[VALIDATE] Invalid type ID format";
				logger.error(msg, e);
				result.addMessage(msg);

			} catch (RemoteException e) {
				logger.error(e.getMessage(), e);
				result.addMessage("[VALIDATE] " + e.getMessage());
			}
		} else {
			String msg = "[VALIDATE] Failed to validate type. Expected parameters: " + PARAM_CNT + ", got: "
					+ parameters.length;
			logger.error(msg);
			result.addMessage(msg);
		}
		return result;
	}
}
