package com.brireria.remote.invoker;

/**
 * Interface to be provided on the exporter (server side). This needs to return to the client a
 * unique session id if this is successful or throw a <code>SessionInvalidException</code> if
 * otherwise.
 *
 */
public interface SessionProvider {

	public String login(RemoteInvocationSecurityContext securityContext);

	public void bindSecurityContext(RemoteInvocationSecurityContext securityContext);

	public void unbindSecurityContext(RemoteInvocationSecurityContext securityContext);

}
