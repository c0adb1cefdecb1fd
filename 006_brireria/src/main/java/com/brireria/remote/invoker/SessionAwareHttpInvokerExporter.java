package com.brireria.remote.invoker;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.remoting.httpinvoker.HttpInvokerServiceExporter;
import org.springframework.remoting.support.RemoteInvocation;
import org.springframework.remoting.support.RemoteInvocationResult;
import org.springframework.web.util.NestedServletException;

/**
 * HTTP invoker exporter that logs in or binds the security context sent by the client and returns
 * the session id with the result.
 *
 */
public class SessionAwareHttpInvokerExporter extends HttpInvokerServiceExporter {

	/**
	 * Optional; when null, no login or binding of the security context takes place.
	 */
	private SessionProvider sessionProvider;

	public void setSessionProvider(SessionProvider sessionProvider) {
		this.sessionProvider = sessionProvider;
	}

	@Override
	public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		boolean createSession = false;
		RemoteInvocationSecurityContext securityContext = null;
		try {
			RemoteInvocation invocation = readRemoteInvocation(request);

			String sessionId = null;

			if (invocation.getAttribute("invoker.session.holder") instanceof RemoteInvocationSecurityContext) {
				// We should have been passed a legitimate session holder
				createSession = true;
				securityContext = (RemoteInvocationSecurityContext) invocation
						.getAttribute("invoker.session.holder");
				if (securityContext.getSessionId() != null && sessionProvider != null) {
					sessionProvider.bindSecurityContext(securityContext);
					sessionId = securityContext.getSessionId();
				} else if (sessionProvider != null) {
					// No session yet: log in to obtain one
					sessionId = sessionProvider.login(securityContext);
					sessionProvider.bindSecurityContext(securityContext);
				}
			}
			RemoteInvocationResult result = invokeAndCreateResult(invocation, getProxy());
			if (createSession) {
				SessionAwareRemoteInvocationResult newResult = null;
				if (result.getException() != null) {
					newResult = new SessionAwareRemoteInvocationResult(result.getException());
				} else
					newResult = new SessionAwareRemoteInvocationResult(result.getValue());
				newResult.setSessionId(sessionId);
				result = newResult;
			}

			writeRemoteInvocationResult(request, response, result);
		}

		catch (ClassNotFoundException ex) {
			throw new NestedServletException("Class not found during deserialization", ex);
		}
		catch (SessionInvalidException ex) {
			// the session provider's rejection goes back to the client, which then logs in again
			writeRemoteInvocationResult(request, response, new RemoteInvocationResult(ex));
		}
		finally {
			if (sessionProvider != null)
				sessionProvider.unbindSecurityContext(securityContext);
		}
	}

}
