package com.brireria.remote.invoker;

import org.springframework.remoting.support.RemoteInvocationResult;

/**
 * Invocation result that also carries the session id the exporter's session provider gave out.
 */
public class SessionAwareRemoteInvocationResult extends RemoteInvocationResult {

	private static final long serialVersionUID = 1L;

	private String sessionId;

	public SessionAwareRemoteInvocationResult(Object value) {
		super(value);
	}

	public SessionAwareRemoteInvocationResult(Throwable exception) {
		super(exception);
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

}
