/*
 * Stops one simulator device, named by the first parameter, within the device type fixed at
 * construction. The parameter count is checked first; then the id is parsed and sent with the
 * stored type id to cmdStopDevice. Progress and success lines go to the printer. Too few
 * parameters, a non-numeric id, a failed status or a RemoteException is logged and added to the
 * returned ClientExecutionStatus instead.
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
 * Command stopping single simulator device
 */
public class Stop extends AbstractCommand {

	private static final String CMD = "STOP";

	private static final int PARAM_CNT = 1;
	private static final int ID_INDEX = 0;

	private static Logger logger = LogManager.getLogger(Stop.class);
	
	private IRMIController controller;
	/**
	 * Type id fixed at construction; every stop this instance issues targets this type.
	 */
	private int typeId;
	
	/**
	 * @param printer
	 *        Output device used for displaying messages related to the
	 *        command execution
	 */

	public Stop(OutputPrinter printer, IRMIController controller, int typeId) {
		super(printer, CMD);
		this.controller = controller;
		this.typeId = typeId;
	}

	@Override
	public ClientExecutionStatus execute(String command, String[] parameters) {
		ClientExecutionStatus status = new ClientExecutionStatus();

		// Only a lower bound: with parameters {"3", "x"} the second value is ignored and device 3
		// is stopped.
		if (parameters.length >= PARAM_CNT) {
			Integer deviceId;

			try {
				deviceId = Integer.parseInt(parameters[ID_INDEX]);
				
				// Printed before the remote call, so it appears even when the stop then fails.
				getPrinter().print("[STOP] Stopping device " + deviceId + "...");
				
				ExecutionStatus executionStatus = controller.cmdStopDevice(typeId, deviceId);
				
				if(executionStatus.isExecutedCorrectly()){
					getPrinter().print("[STOP] Device " + deviceId + " stopped successfully!");
				} else {
					String msg = "[STOP] Failed to stop device "+deviceId;
					logger.error(msg);
					status.addMessage(msg);
					status.addMessage(executionStatus.getMessage());
				}

			} catch (NumberFormatException e) {
				// Reached when the first parameter is not a decimal int, such as "abc" or
				// "99999999999"; nothing is sent to the server.
				String msg = "[STOP] Wrong type id format.";
					
				logger.error(msg, e);
				status.addMessage(msg);

			} catch (RemoteException e) {
				logger.error(e.getMessage(), e);
				status.addMessage("[STOP] " + e.getMessage());
			}
		} else {
			String msg = "[STOP] Failed to stop device. Expected parameters: " + PARAM_CNT
					+ ", got: " + parameters.length;
			
			logger.error(msg);
			status.addMessage(msg);
		}
		return status;
	}
}
