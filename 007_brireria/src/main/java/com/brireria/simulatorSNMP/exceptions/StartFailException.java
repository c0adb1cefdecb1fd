/*
 * Checked exception for a failed simulator start, carrying a message and, through the second
 * constructor, the cause.
 */
package com.brireria.simulatorSNMP.exceptions;

/**
 * Thrown when the simulator cannot start.
 */
public class StartFailException extends Exception {

	private static final long serialVersionUID = 1L;

	public StartFailException(String msg) {
		super(msg);
	}

	public StartFailException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
