package com.brireria.simulatorSNMP.rmi.client.main;

import org.apache.commons.cli.Options;

/**
 * class MyOptions defines command line option.
 * Lists command options.
 * 
 */
@SuppressWarnings("serial")
public class MyOptions extends Options {
	
	/**
	 * This is constructor.
	 * Defines allowed command line options.
	 */
	public MyOptions() {
		// Every option except -s takes a value; -s is a plain flag.
		this.addOption("c", "command", true, "Command to invoke");
		this.addOption("p", "port", true, "Connection port");
		this.addOption("a", "attributes", true, "Parameters for called command");
		this.addOption("h", "host", true, "Conection host");
		this.addOption("t", "type", true, "type Id on which will be executed command");
		// Short names here must match the characters Main passes to hasOption and getOptionValue.
		this.addOption("s", "state", false, "Checking that connection to server is available");
	}
	
}
