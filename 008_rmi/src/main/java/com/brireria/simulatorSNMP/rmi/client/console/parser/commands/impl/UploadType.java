/*
 * Sends a local type definition file to the server. The first parameter is a local source path,
 * and the second is a target name passed through to the server. Checks run in order: the parameter
 * count, then that the source exists and can be read, then the remote call. The file's whole
 * content is read into one string and sent with the target through cmdUploadTypeFile. Success is
 * printed; each failure is logged and added as a message to the returned ClientExecutionStatus.
 */
package com.brireria.simulatorSNMP.rmi.client.console.parser.commands.impl;

import com.brireria.simulatorSNMP.rmi.client.console.parser.OutputPrinter;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.AbstractCommand;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.ClientExecutionStatus;
import com.brireria.simulatorSNMP.rmi.commands.ExecutionStatus;
import com.brireria.simulatorSNMP.rmi.interfaces.IRMIController;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Scanner;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Command uploading and adding predefined types of simulator devices
 */
public class UploadType extends AbstractCommand {

	private static final String CMD = "UPLOADTYPE";

	private static final int PARAM_CNT = 2;
	/**
	 * Passed to the server unchanged; the client does not check it.
	 */
	private static final int TARGET_PATH_INDEX = 1;
	private static final int SOURCE_PATH_INDEX = 0;
	
	private IRMIController controller;

	private static Logger logger = LogManager.getLogger(UploadType.class);

	/**
	 * @param printer
	 *        Output device for displaying messages related to the command
	 *        execution
	 */

	public UploadType(OutputPrinter printer, IRMIController controller) {
		super(printer, CMD);
		this.controller = controller;
	}

	@Override
	public ClientExecutionStatus execute(String command, String[] parameters) throws IOException {
		ClientExecutionStatus result = new ClientExecutionStatus();

		if (parameters.length >= PARAM_CNT) {
			String src = parameters[SOURCE_PATH_INDEX];
			String target = parameters[TARGET_PATH_INDEX];

			File file = new File(src);

			// Only existence and readability are checked here. An IOException raised while opening
			// or reading the file is not caught below, and it propagates to the caller as the
			// throws clause allows.
			if (file.exists() && file.canRead()) {
				try {

					// The \Z delimiter matches only at the end of input, so next() returns the
					// whole file as one token. An empty file has no token and gives empty content.
					Scanner scanner = new Scanner(file).useDelimiter("\\Z");
					String content = scanner.hasNext() ? scanner.next() : "";
					scanner.close();
					
					ExecutionStatus executionStatus = controller.cmdUploadTypeFile(target, content);
					if (!executionStatus.isExecutedCorrectly()) {
						String msg = "[UPLOADTYPE] Failed to upload type";
						result.addMessage(msg);
						logger.error(msg);
						// The server's reason follows the generic line, giving two entries in this
						// order.
						result.addMessage(executionStatus.getMessage());
						
					} else {
						getPrinter().print("[UPLOADTYPE] Type uploaded successfully!");
					}

				} catch (RemoteException e) {
					logger.error(e.getMessage(), e);
					// Remote failures are added with the [UPLOADTYPE] prefix.
					result.addMessage("[UPLOADTYPE] " + e.getMessage());
				}
			} else {
				String msg = "[UPLOADTYPE] Failed to upload type file. Invalid source file path";
				logger.error(msg);
				result.addMessage(msg);
			}
		} else {
			String msg = "[UPLOADTYPE] Failed to upload type file. Expected parameters: " + PARAM_CNT + ", got: "
					+ parameters.length;
			logger.error(msg);
			result.addMessage(msg);
		}
		return result;
	}
}
