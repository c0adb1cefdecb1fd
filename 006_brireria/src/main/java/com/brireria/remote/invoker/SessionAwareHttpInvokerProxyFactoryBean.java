package com.brireria.remote.invoker;

import java.lang.reflect.InvocationTargetException;

import org.aopalliance.intercept.MethodInvocation;
import org.springframework.aop.support.AopUtils;
import org.springframework.remoting.RemoteInvocationFailureException;
import org.springframework.remoting.httpinvoker.HttpInvokerProxyFactoryBean;
import org.springframework.remoting.support.RemoteInvocation;
import org.springframework.remoting.support.RemoteInvocationResult;

/**
 * Extends standard Spring HTTP invoker to incorporate a rudimentary session concept. A security
 * context is attached to every remote invocation. Until a session id is known, the username and
 * password are sent with it; the service returns a session id via a
 * {@link SessionAwareRemoteInvocationResult}, which is sent on subsequent calls. If the service
 * rejects the session with a <code>SessionInvalidException</code>, the call is repeated with the
 * credentials.
 *
 * <p>
 * <b>Note:</b> HTTP invoker accessors are only fully compatible with other
 * {@link org.springframework.remoting.httpinvoker.HttpInvokerServiceExporter} Spring-based
 * HTTP invoker services on the server side.
 *
 */
public class SessionAwareHttpInvokerProxyFactoryBean extends HttpInvokerProxyFactoryBean {

	private String username;
	private String password;
	private String sessionId;
	private OnBehalfProvider onBehalfProvider;

	@Override
	public Object invoke(MethodInvocation methodInvocation) throws Throwable {
		if (AopUtils.isToStringMethod(methodInvocation.getMethod())) {
			return "HTTP invoker proxy for service URL [" + getServiceUrl() + "]";
		}

		RemoteInvocation invocation = createRemoteInvocation(methodInvocation);
		String onBehalf = (onBehalfProvider == null) ? null : onBehalfProvider.getOnBehalf();
		RemoteInvocationSecurityContext securityContext = new RemoteInvocationSecurityContext(sessionId, onBehalf);
		// The session id may still be null before the first call
		invocation.addAttribute("invoker.session.holder", securityContext);
		if (sessionId == null) {
			securityContext.setUsername(username);
			securityContext.setPassword(password);
		}
		RemoteInvocationResult result = null;
		try {
			try {
				result = executeRequest(invocation, methodInvocation);
				// the service's rejection of the session comes back inside the result
				Throwable failure = result.getException();
				if (failure instanceof InvocationTargetException) {
					failure = ((InvocationTargetException) failure).getTargetException();
				}
				if (failure instanceof SessionInvalidException) {
					throw (SessionInvalidException) failure;
				}
			} catch (SessionInvalidException e) {
				if (sessionId == null)
					throw e;
				// the retry logs in again: a new context without the rejected session id
				securityContext = new RemoteInvocationSecurityContext(null, onBehalf);
				invocation.getAttributes().put("invoker.session.holder", securityContext);
				securityContext.setUsername(username);
				securityContext.setPassword(password);

				result = executeRequest(invocation, methodInvocation);
			}
		} catch (Throwable ex) {
			throw convertHttpInvokerAccessException(ex);
		}
		try {
			if (result instanceof SessionAwareRemoteInvocationResult) {
				sessionId = ((SessionAwareRemoteInvocationResult) result).getSessionId();
			}
			return recreateRemoteInvocationResult(result);
		} catch (Throwable ex) {
			if (result.hasInvocationTargetException()) {
				throw ex;
			} else {
				throw new RemoteInvocationFailureException("Invocation of method [" + methodInvocation.getMethod()
						+ "] failed in HTTP invoker remote service at [" + getServiceUrl() + "]", ex);
			}
		}
	}

	/**
	 * @param username the username for the Security context
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * @param password the password for the Security context
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Optional; when not set, no on-behalf value is sent.
	 *
	 * @param onBehalfProvider the {@link OnBehalfProvider}
	 */
	public void setOnBehalfProvider(OnBehalfProvider onBehalfProvider) {
		this.onBehalfProvider = onBehalfProvider;
	}

}
