package com.brireria.simulatorSNMP.exceptions;

/**
 * Thrown when a licence fails its validation.
 */
public class ValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ValidationException(String msg) {
		super(msg);
	}
}
