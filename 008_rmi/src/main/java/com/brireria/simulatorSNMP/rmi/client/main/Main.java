/*
 * Runs a command-line client for the simulator's RMI service in one of three modes chosen from the
 * parsed options: a status probe, a single batch command, or an interactive prompt loop. Host and
 * port default to the loopback address and the controller's service port, and options or,
 * interactively, typed answers can override them. Each mode builds an RmiConsole to reach the
 * server and passes it upper-cased command names with their arguments. Connection and lookup
 * failures are reported through the shared printer rather than thrown. The parsed command line is
 * held in a static field that the batch mode reads later.
 */
package com.brireria.simulatorSNMP.rmi.client.main;

import com.brireria.simulatorSNMP.rmi.client.console.RmiConsole;
import com.brireria.simulatorSNMP.rmi.client.console.parser.ConsolePrinter;
import com.brireria.simulatorSNMP.rmi.client.console.parser.OutputPrinter;
import com.brireria.simulatorSNMP.rmi.client.versioning.Version;
import com.brireria.simulatorSNMP.rmi.interfaces.IRMIController;

import java.io.IOException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Scanner;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.Parser;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class Main {

	private static final Parser PARSER = new GnuParser();

	public static final String SIMULATOR_CLI_LOG_FILE = "snmp-simulator-cliconsole.log";

	private static Logger logger = LogManager.getLogger(Main.class);
	private static OutputPrinter printer = new ConsolePrinter(System.out, System.err);

	/**
	 * Stays null when option parsing fails, which the instanceof checks in main treat as no
	 * options given.
	 */
	private static CommandLine cmd;

	private Main() {
	}

	/**
	 * Checks parameters from cmd.
	 */
	public static void main(final String[] args) {
		try {
			cmd = PARSER.parse(new MyOptions(), args);
		} catch (ParseException e) {
			printer.printError(e.getMessage());
		}

		String host = "127.0.0.1";
		Integer port = IRMIController.SERVICE_PORT;
		if (cmd instanceof CommandLine) {
			host = cmd.getOptionValue('h', "127.0.0.1");
			try {
				port = Integer.parseInt(cmd.getOptionValue('p', Integer.toString(IRMIController.SERVICE_PORT)));
			} catch (NumberFormatException e) {
				printer.printError("Invalid port: " + cmd.getOptionValue('p'));
				return;
			}
		}
		// The status flag wins over a batch command when both are given; with neither, or with no
		// parsed options, the interactive mode runs.
		if (cmd instanceof CommandLine && cmd.hasOption('s')) {
			checkState(host, port);
		} else if (cmd instanceof CommandLine && cmd.hasOption('c')) {
			processBatch(host, port);
		} else {
			processInteractive(host, port);
		}
	}

	private static void processInteractive(final String host, final Integer port) {
		Scanner in = new Scanner(System.in);
		printer.print("Welcome to Examplesoft SNMP Simulator v" + Version.getVersionString()
				+ ". Copyright (c) Examplesoft. All rights reserved.");
		String serverAdr = host;
		Integer serverPort = port;
		printer.print("Do you want to connect to default simulator server? [Y/n]", false);
		String defConnection = in.nextLine();
		// An empty answer or Y in any case keeps the defaults; any other answer asks for address
		// and port, where an empty reply keeps the value shown in brackets.
		if (!defConnection.isEmpty() && !defConnection.equalsIgnoreCase("y")) {
			printer.print("IP address[" + serverAdr + "]:", false);
			String defAddr = in.nextLine();
			if (!defAddr.isEmpty()) {
				serverAdr = defAddr;
			}
			printer.print("Port[" + serverPort + "]:", false);
			String defPort = in.nextLine();
			if (!defPort.isEmpty()) {
				try {
					serverPort = Integer.parseInt(defPort);
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}
		}
		doExecute(in, serverAdr, serverPort);
	}

	private static void doExecute(final Scanner in, final String serverAdr, final Integer serverPort) {
		printer.print("Connecting to " + serverAdr + ":" + serverPort);
		String[] input = null;
		try {
			RmiConsole rmi = new RmiConsole(serverAdr, serverPort);
			printer.print(rmi.getWelcome());
			do {
				// The loop ends when the first word starts with END, EXIT or FINISH in any case,
				// so EXITNOW also quits; the length check guards input[0] when a line splits into
				// no tokens.
				input = processCommand(in, rmi);
			} while (input.length == 0 || !input[0].toUpperCase().startsWith("END")
					&& !input[0].toUpperCase().startsWith("EXIT") && !input[0].toUpperCase().startsWith("FINISH"));
		} catch (RemoteException e) {
			printer.printError("Connection error");
		} catch (NotBoundException e) {
			printer.printError("Service not found");
		}
	}

	private static String[] processCommand(final Scanner in, final RmiConsole rmi)
			throws RemoteException {
		// The prompt shows the current state's id before \>, e.g. id 3 gives 3\>, while id -1
		// gives a bare \>.
		String prefix = "";
		int currType = rmi.getState().getId();
		if (currType != -1) {
			prefix += currType;
		}
		prefix += "\\>";
		printer.print(prefix, false);
		String[] input = rmi.readInput(in).split(" ");
		if (input.length > 0) {
			try {
				// Only the command name is upper-cased; arguments pass as typed, and null replaces
				// an empty argument list when the line has a single word.
				rmi.runCmd(
						input[0].toUpperCase(),
						(input.length > 1) ? Arrays.copyOfRange(input, 1,
								input.length) : null);
			} catch (IOException e) {
				printer.printError("Error processing command: " + e.getMessage());
			}
		}
		return input;
	}

	private static void processBatch(final String host, final Integer port) {
		String command = cmd.getOptionValue('c');
		String params = cmd.getOptionValue('a', "");
		try {
			RmiConsole rmi = new RmiConsole(host, port);
			// The type given with the t option is selected first, so the following command runs
			// after that selection.
			if (cmd.hasOption('t')) {
				String typeId = cmd.getOptionValue('t', "0");
				rmi.runCmd("SELECT",new String[]{typeId});
			}
			// With no a option the default empty string splits into one empty argument, not an
			// empty array.
			rmi.runCmd(command, params.split(" "));
		} catch (RemoteException e) {
			printer.printError("Connection error.");
		} catch (NotBoundException e) {
			printer.printError("Service not found.");
		} catch (IOException e) {
			printer.printError("Error processing command: " + e.getMessage());
		}
	}

	private static void checkState(final String host, final Integer port) {
		try {
			// The console is built only to see whether connecting succeeds and is then discarded;
			// either lookup failure counts as stopped.
			new RmiConsole(host, port);
			printer.print("Examplesoft SNMP Simulator is running.");
		} catch (RemoteException e) {
			printer.print("Examplesoft SNMP Simulator stopped.");
		} catch (NotBoundException e) {
			printer.print("Examplesoft SNMP Simulator stopped.");
		}
	}

}
