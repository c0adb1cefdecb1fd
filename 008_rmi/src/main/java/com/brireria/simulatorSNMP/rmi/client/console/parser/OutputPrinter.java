/*
 * Contract for writing normal text, with or without line break, and errors.
 */
package com.brireria.simulatorSNMP.rmi.client.console.parser;

public interface OutputPrinter {
	void print(String text);
	void print(String text, boolean newline);
	void printError(String text);
	
}
