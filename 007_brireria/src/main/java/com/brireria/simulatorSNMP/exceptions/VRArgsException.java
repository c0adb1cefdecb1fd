package com.brireria.simulatorSNMP.exceptions;

/**
 * Thrown when the arguments of a value randomizer are invalid.
 */
public class VRArgsException extends Exception {

	private static final long serialVersionUID = 1L;

	public VRArgsException(String msg) {
		super(msg);
	}

	public VRArgsException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
