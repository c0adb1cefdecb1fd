package com.brireria.simulatorSNMP.rmi.client.console.parser.commands;

import java.io.IOException;

/**
 * Common interface for console commands.
 * 
 *
 */
public interface Command {

	/**
	 * Can parse.
	 * 
	 * @param command
	 *            the command
	 * @return true, if successful
	 */
	public boolean canParse(String command);

	/**
	 * Executes command.
	 * 
	 * @param command
	 *            the command
	 * @param parameters
	 *            the parameters
	 * @return the client execution status {@link ClientExecutionStatus}
	 * @throws IOException
	 *             the io exception {@link IOException}
	 */
	public ClientExecutionStatus execute(String command, String[] parameters) throws IOException;

	/**
	 * Gets the command.
	 * 
	 * @return the command
	 */
	public String getCommand();
}
