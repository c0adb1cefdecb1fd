/*
 * Implements REPLACETYPE for a selected type: reads a local file named by the first parameter and
 * sends its whole text to the server as the new definition of the type whose id was fixed at
 * construction. The file is checked to exist and be readable before it is read. The server's
 * verdict then decides between a success print and failure messages. Missing parameters, a bad
 * path and RemoteException each yield a logged error and a message on the returned status rather
 * than an exception.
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
 * Class which interprets REPLACETYPE command. It works only at menu state of the program.
 * 
 */
public class ReplaceType extends AbstractCommand {
	/** Name of the command. */
	private static final String CMD = "REPLACETYPE";
	/** Index where source path is expected. */
	private static final int SOURCE_PATH_INDEX = 0;
	/** Expected parameter count. */
	private static final int PARAM_CNT = 1;
	
	/** Instance of the object connecting with the server. */
	private IRMIController controller;
	/** Log4j Logger.  */
	private static Logger logger = LogManager.getLogger(ReplaceType.class);
	/** Selected type id. */
	private int typeId;
	
	/**
	 * Constructor. Calls parent class constructor.
	 * 
	 * @param printer
	 *            object that will handle printing
	 * @param controller
	 *            instance of the object connecting with the server
	 * @param typeId
	 *            current type id
	 * 
	 */
	public ReplaceType(OutputPrinter printer, IRMIController controller, int typeId) {
		super(printer, CMD);
		this.controller = controller;
		this.typeId = typeId;
	}

	@Override
	public ClientExecutionStatus execute(String command, String[] parameters)
			throws IOException {
		ClientExecutionStatus result = new ClientExecutionStatus();
		if (parameters.length >= PARAM_CNT) {
			String src = parameters[SOURCE_PATH_INDEX];
			File file = new File(src);
			// Both checks run on the client machine, and a relative path is resolved against the
			// client's working directory; only the content, not the path, reaches the server.
			if (file.exists() && file.canRead()) {
				try {
					// The \Z delimiter matches only at the end of input, so a single next() call
					// returns everything up to the end of the file as one string, line breaks
					// included except for a final line terminator; an empty file has no token and
					// gives empty content.
					Scanner scanner = new Scanner(file).useDelimiter("\\Z");
					String content = scanner.hasNext() ? scanner.next() : "";
					scanner.close();
					ExecutionStatus executionStatus = controller.cmdReplaceType(
							typeId, content);
					if (!executionStatus.isExecutedCorrectly()) {
						String msg = "[REPLACETYPE] Failed to replace type";
						result.addMessage(msg);
						logger.error(msg);
						result.addMessage(executionStatus.getMessage());
					} else {
						getPrinter().print("[REPLACETYPE] Type replaced successfully!");
					}

				} catch (RemoteException e) {
					logger.error(e.getMessage(), e);
					result.addMessage("[UPLOADTYPE] " + e.getMessage());
				}
			} else {
				String msg = "[REPLACETYPE] Failed to replace type file. Invalid source file path";
				logger.error(msg);
				result.addMessage(msg);
			}

		} else {
			String msg = "[REPLACETYPE] Failed to replace type file. Expected parameters: " + PARAM_CNT
					+ ", got: " + parameters.length;
			logger.error(msg);
			result.addMessage(msg);
		}

		return result;
	}

}
