/*
 * Writes normal console text to one stream and error text to a separate stream, both supplied by
 * the caller, so either can be redirected independently.
 */
package com.brireria.simulatorSNMP.rmi.client.console.parser;

import java.io.PrintStream;

public class ConsolePrinter implements OutputPrinter {
	private PrintStream stream;
	private PrintStream errorStream;
	
	public ConsolePrinter(PrintStream stream, PrintStream errorStream) {
		this.stream = stream;
		this.errorStream = errorStream;
	}
	
	@Override
	public void print(String text) {
		stream.println(text);
	}
	
	@Override
	public void printError(String text) {
		errorStream.println(text);
	}

	@Override
	public void print(String text, boolean newline) {
		// When a newline is wanted this delegates to print(text), so both branches write to the
		// same stream.
		if (newline) {
			print(text);
		} else {
			stream.print(text);
		}
	}
}
