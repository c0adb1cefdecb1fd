package com.brireria.simulatorSNMP.exceptions;

/**
 * Thrown when a new device would pass the number of devices the licence allows.
 */
public class DevicesLimitException extends Exception {

	private static final long serialVersionUID = 1L;

	public DevicesLimitException() {
	}
}
