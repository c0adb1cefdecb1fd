/*
 * Prints a summary of every device type the server reports. A single cmdGetStates call returns a
 * list of TypeDTO objects. Each one is passed, in list order, to HelpPrinter.printTypeSummary with
 * this command's printer. Parameters are ignored. Failures are logged and returned as messages in
 * a ClientExecutionStatus rather than printed.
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
 * Command displaying all running simulator devices according to the device
 * type.
 */
public class SummaryType extends AbstractCommand {

	/**
	 * Shares the SUMMARY name with SummaryDevice, which is built with a type id; this one has no
	 * id and covers all types.
	 */
	private static final String CMD = "SUMMARY";

	private static Logger logger = LogManager.getLogger(SummaryType.class);

	private IRMIController controller;

	/**
	 * @param printer
	 *        Reference to the device for output messages.
	 */

	public SummaryType(OutputPrinter printer, IRMIController controller) {
		super(printer, CMD);
		this.controller = controller;
	}

	@Override
	public ClientExecutionStatus execute(String command, String[] parameters) {
		ClientExecutionStatus status = new ClientExecutionStatus();

		try {

			TypeListExecutionStatus executionStatus = controller.cmdGetStates();
			
			if(executionStatus.isExecutedCorrectly()){
				List<TypeDTO> data = executionStatus.getResult();

				// An empty list prints nothing and returns a status with no messages added.
				for (TypeDTO type : data) {
					HelpPrinter.printTypeSummary(getPrinter(), type);
				}
			} else {
				String msg = "[SUMMARY] Failed to display summary for all types";
				logger.error(msg);
				status.addMessage(msg);
				status.addMessage(executionStatus.getMessage());
			}
			
		} catch (Exception e) {
			// The catch takes any Exception, not only RemoteException, so a failure while printing
			// a summary also becomes a [SUMMARY] message; summaries printed before the failure
			// stay on the output.
			String msg = "[SUMMARY] " + e.getMessage();
			logger.error(msg, e);
			status.addMessage(msg);
		}

		return status;
	}
}
