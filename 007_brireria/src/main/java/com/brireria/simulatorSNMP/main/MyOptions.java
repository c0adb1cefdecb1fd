/*
 * Defines the command-line options for help, log file, trace level and configuration file. It
 * prints them as a usage list and can check that the options named in a required list are present.
 */
package com.brireria.simulatorSNMP.main;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.MissingOptionException;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class MyOptions extends Options {

	private List<String> req = new ArrayList<>();

	public MyOptions() {
		addOption("h", "help", false, "Print available options");
		addOption("l", "log", true,	"Write log to specified file");
		addOption("t", "trace", true, "Set trace level for logger: {DEBUG|INFO|WARN|ERROR|FATAL}");
		addOption("c", "confFile", true, "Set path to simulator configuration file");
	}

	/**
	 * Prints one tab-indented line per option, giving the short form, then the long form, then the
	 * description; an option whose short name is s is left out.
	 */
	public void printAvailableOption(PrintStream writer) {
		Iterator iter = getOptions().iterator();
		while (iter.hasNext()) {
			Option opt = (Option) iter.next();
			if (!opt.getOpt().equals("s")) {
				writer.print("\t");
				if (!opt.getOpt().equals("")) {
					writer.print("-" + opt.getOpt());
				}
				if (!opt.getLongOpt().equals("")) {
					writer.print(" --" + opt.getLongOpt());
				}
				writer.println("\t" + opt.getDescription());
			}
		}
	}

	/**
	 * Collects a line for each option listed in req but absent from cmd. It throws
	 * MissingOptionException with those lines unless -h was given, in which case it returns true;
	 * it returns false when nothing is missing.
	 */
	public boolean checkRequired(CommandLine cmd)
			throws MissingOptionException {
		Iterator iter = getOptions().iterator();
		String msg = "";
		while (iter.hasNext()) {
			Option opt = (Option) iter.next();
			if (req.contains(opt.getOpt()) && !cmd.hasOption(opt.getOpt())) {
				msg += "\tExpected: -" + opt.getOpt() + " --"
						+ opt.getLongOpt() + "\t\t"
						+ opt.getDescription() + "\n";
			}
		}
		if (!msg.equals("") && !cmd.hasOption("h")) {
			msg = "Can't find expected option:\n" + msg;
			throw new MissingOptionException(msg);
		} else {
			return !msg.equals("");
		}
	}
}
