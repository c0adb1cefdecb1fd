/*
 * Fetches a device type file from the server by numeric type ID and prints the text it returns.
 * The first parameter is parsed as the ID, and one remote call returns the content. A missing
 * parameter, a non-numeric ID, a failed call or a server-side failure is logged and collected as a
 * message in the returned status.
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
 * This command downloads type file to client.
 * 
 */
public class DownloadType extends AbstractCommand {
	private static final String CMD = "DOWNLOADTYPE";

	private static final int PARAM_CNT = 1;

	private static final int TYPEID_INDEX = 0;

	private IRMIController controller;

	private static Logger logger = LogManager.getLogger(DownloadType.class);

	/**
	 * Instantiates a new {@link DownloadType} command with default parameters.
	 */
	public DownloadType(OutputPrinter printer, IRMIController controller) {
		super(printer, CMD);
		this.controller = controller;
	}

	@Override
	public ClientExecutionStatus execute(String command, String[] parameters) throws IOException {
		ClientExecutionStatus result = new ClientExecutionStatus();

		if (parameters.length >= PARAM_CNT) {
			try {
				// A non-numeric value such as abc throws NumberFormatException before any remote
				// call is made; extra parameters are ignored.
				int typeId = Integer.parseInt(parameters[TYPEID_INDEX]);
				StringExecutionStatus executionStatus = controller.cmdDownloadTypeFile(typeId);

				// On failure the local message comes first, followed by the server's reason.
				if (!executionStatus.isExecutedCorrectly()) {
					String msg = "[DOWNLOADTYPE] Failed to download type";
					result.addMessage(msg);
					logger.error(msg);
					result.addMessage(executionStatus.getMessage());
				} else {
					// The file content comes back as one string and is printed unchanged.
					getPrinter().print(executionStatus.getResult());
				}

			} catch (NumberFormatException e) {
				String msg = "[DOWNLOADTYPE] Invalid type ID format";
				logger.error(msg, e);
				result.addMessage(msg);
			} catch (RemoteException e) {
				logger.error(e.getMessage(), e);
				result.addMessage("[DOWNLOADTYPE] " + e.getMessage());
			}
		} else {
			// With no parameters the message reads "Expected parameters: 1, got: 0".
			String msg = "[DOWNLOADTYPE] Failed to download type file. Expected parameters: " + PARAM_CNT + ", got: "
					+ parameters.length;
			logger.error(msg);
			result.addMessage(msg);
		}

		return result;
	}
}
