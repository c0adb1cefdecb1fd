/*
 * Connects to a simulator's RMI registry, obtains the remote controller and runs a line-based
 * console on top of it. The console is a state machine. The current State supplies the available
 * commands, and runCmd hands each input line to the first command that accepts it. Commands switch
 * state or end the process through the StateChangeExecutor callbacks implemented here. The printer
 * and remote controller are created once and passed into each new state, so states share them.
 */
package com.brireria.simulatorSNMP.rmi.client.console;

import com.brireria.simulatorSNMP.rmi.client.console.parser.ConsolePrinter;
import com.brireria.simulatorSNMP.rmi.client.console.parser.OutputPrinter;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.ClientExecutionStatus;
import com.brireria.simulatorSNMP.rmi.client.console.parser.commands.Command;
import com.brireria.simulatorSNMP.rmi.client.console.parser.states.State;
import com.brireria.simulatorSNMP.rmi.client.console.parser.states.StateChangeExecutor;
import com.brireria.simulatorSNMP.rmi.client.console.parser.states.impl.TypeMode;
import com.brireria.simulatorSNMP.rmi.interfaces.IRMIController;

import java.io.IOException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.Scanner;

/**
 * Provides common functionality and data for console using RMI protocol.
 * 
 *
 */
public class RmiConsole implements StateChangeExecutor {
	/**
	 * Remote stub for the simulator controller; it is handed to the states so their commands can
	 * call the server.
	 */
	private IRMIController rmiServer;

	private State consoleState;

	/**
	 * Shared output for commands and for the failure messages that runCmd reports.
	 */
	private OutputPrinter printer;

	/**
	 * Creates {@link RmiConsole} instance for specified server
	 * 
	 * @param serverAddress
	 *            address of server
	 * @param serverPort
	 *            port of server
	 * @throws RemoteException
	 *             if there was communication failure
	 * @throws NotBoundException
	 *             if the simulator is not bound in the registry
	 */
	public RmiConsole(String serverAddress, int serverPort) throws RemoteException, NotBoundException {
		// The binding name includes the port, so a server on port 1099 is looked up as
		// SimulatorSNMP:1099; a missing binding surfaces as NotBoundException.
		Registry registry = LocateRegistry.getRegistry(serverAddress, serverPort);
		this.rmiServer = (IRMIController) registry.lookup(IRMIController.SERVICE_NAME + ":" + serverPort);

		printer = new ConsolePrinter(System.out, System.err);
		// The console always starts in type mode.
		consoleState = new TypeMode(printer, rmiServer, this);
	}

	/**
	 * Runs given command with specified parameters.
	 * 
	 * @param command
	 *            command to execute
	 * @param params
	 *            parameters of command
	 * @throws IOException
	 *             the io exception {@link IOException}
	 */
	public void runCmd(String command, String[] params) throws IOException {
		// Commands read parameters.length without null checks, so a missing array becomes an empty
		// one.
		if (params == null) {
			params = new String[0];
		}

		ClientExecutionStatus status = null;

		// Commands are tried in the order the state lists them, and only the first whose canParse
		// accepts the keyword runs; if none accepts it, status stays null and nothing is printed.
		for (Command consoleCommand : consoleState.getCommands()) {
			if (consoleCommand.canParse(command)) {
				status = consoleCommand.execute(command, params);
				break;
			}
		}
		// Commands print their own success output, so only failures are reported here, using the
		// messages the command collected in its status.
		if (status != null && !status.isExecutedCorrectly()) {
			printer.printError(status.getMessage());
		}
	}

	/**
	 * Gets current console state.
	 * 
	 * @return current {@link State} of console
	 */
	public State getState() {
		return consoleState;
	}

	/**
	 * Gets welcome message from server.
	 * 
	 * @return welcome message of server
	 * @throws RemoteException
	 *             if there was communication failure
	 */
	public String getWelcome() throws RemoteException {
		return rmiServer.cmdGetWelcome().getResult();

	}

	/**
	 * Changes state of {@link RmiConsole}
	 * 
	 * @param newState
	 *            new state
	 */
	@Override
	public void doChangeState(State newState) {
		// Takes effect on the next runCmd call, which then reads the new state's command list.
		consoleState = newState;
	}

	/**
	 * Shuts down current {@link RmiConsole} instance.
	 */
	@Override
	public void doShutDown() {
		// Terminates the whole JVM, so code after this call in a command does not run.
		System.exit(0);
	}

	/**
	 * Minimal input method.
	 * 
	 * @param in
	 *            the {@link Scanner} to read from
	 * @return {@link String} command to execute
	 */
	public String readInput(Scanner in) {
		// Blocks until a full line is available; Scanner throws NoSuchElementException once input
		// is exhausted.
		return in.nextLine();
	}
}
