package com.brireria.remote.invoker;

import java.io.Serializable;

/**
 * Security context the proxy attaches to each remote invocation: the session id once known, the
 * user the call is made on behalf of, and the credentials while no session id is known.
 */
public class RemoteInvocationSecurityContext implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String sessionId;
	private final String onBehalf;
	private String username;
	private String password;

	public RemoteInvocationSecurityContext(String sessionId, String onBehalf) {
		this.sessionId = sessionId;
		this.onBehalf = onBehalf;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getOnBehalf() {
		return onBehalf;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

}
