/*
 * Captures text written to a PrintStream in one static string that callers read with getOutput and
 * reset with cleanOut. setOut can replace the capturing stream, after which writes through getOut
 * no longer reach the buffer.
 */
package com.brireria.simulatorSNMP.tools.deprecated;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Class is responsible for intercepting console output
 * 
 * @deprecated
 */
@Deprecated
public final class VxConsoleOut {

	/*** Intercepted output data */
	private static String output = "";


	private VxConsoleOut() {

	}

	private static PrintStream out = new PrintStream(new OutputStream() {

		@Override
		public void write(int b) throws IOException {
			// only the low 8 bits form the written byte
			output += String.valueOf((char) (b & 0xff));
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			// Bytes are decoded with the platform default charset, and each call appends a new
			// string, so the buffer grows until cleanOut.
			output += new String(b.clone(), off, len);
		}

		@Override
		public void write(byte[] b) throws IOException {
			write(b, 0, b.length);
		}

	}, true);

	/***
	 * returns strings were intercepted
	 * 
	 * @return outputed strings
	 */
	public static String getOutput() {
		return output;
	}

	public static void cleanOut() {
		output = "";
	}

	public static void setOut(PrintStream out) {
		VxConsoleOut.out = out;
	}

	public static PrintStream getOut() {
		return out;
	}
}
