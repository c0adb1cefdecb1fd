/*
 * Signals a rejected session; the client proxy retries once with credentials when it held a
 * session.
 */
package com.brireria.remote.invoker;

public class SessionInvalidException extends SecurityException {

	private static final long serialVersionUID = 1L;

	public SessionInvalidException() {
		this(null);
	}

	public SessionInvalidException(String message) {
		super(message);
	}
	
}
