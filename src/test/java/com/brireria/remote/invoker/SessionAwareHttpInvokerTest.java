/*
 * Runs the session-aware proxy and exporter in one JVM. A custom request executor passes the
 * serialized invocation straight to the exporter's handleRequest through mock servlet objects,
 * then reads the reply back as the remote result. The Sessions provider counts logins and accepts
 * only its newest session id. The test overwrites current so that the proxy's next call is
 * rejected and must log in again. A separate test checks that ReflectionUtils finds a private
 * field declared two classes up.
 */
package com.brireria.remote.invoker;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.function.Supplier;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.remoting.httpinvoker.AbstractHttpInvokerRequestExecutor;
import org.springframework.remoting.httpinvoker.HttpInvokerClientConfiguration;
import org.springframework.remoting.support.RemoteInvocationResult;

import com.brireria.reflection.ReflectionUtils;

/**
 * The session-aware proxy and exporter in one JVM, wired as in the README: the proxy logs in, then
 * sends the session id the exporter's session provider gave it.
 */
public class SessionAwareHttpInvokerTest {

	/** Gives out a new session at each login and accepts only the newest one. */
	static class Sessions implements SessionProvider {
		int logins;
		String current;

		public String login(RemoteInvocationSecurityContext context) {
			if (!"admin".equals(context.getUsername()) || !"admin".equals(context.getPassword())) {
				throw new SessionInvalidException("bad login");
			}
			// Pre-increment makes the first session "session-1", so logins always equals the
			// number of successful logins.
			current = "session-" + (++logins);
			return current;
		}

		public void bindSecurityContext(RemoteInvocationSecurityContext context) {
			// A context without a session id passes. Only a non-null id that differs from the
			// newest one is rejected.
			if (context.getSessionId() != null && !context.getSessionId().equals(current)) {
				throw new SessionInvalidException("expired");
			}
		}

		public void unbindSecurityContext(RemoteInvocationSecurityContext context) {
		}
	}

	@Test
	public void proxyLogsInAgainWhenTheExporterRejectsItsSession() throws Exception {
		Sessions sessions = new Sessions();
		SessionAwareHttpInvokerExporter exporter = new SessionAwareHttpInvokerExporter();
		exporter.setServiceInterface(Supplier.class);
		exporter.setService((Supplier<String>) () -> "hello from the exporter");
		exporter.setSessionProvider(sessions);
		exporter.afterPropertiesSet();
		SessionAwareHttpInvokerProxyFactoryBean proxy = new SessionAwareHttpInvokerProxyFactoryBean();
		proxy.setServiceInterface(Supplier.class);
		proxy.setServiceUrl("http://in-this-jvm/");
		proxy.setUsername("admin");
		proxy.setPassword("admin");
		proxy.setHttpInvokerRequestExecutor(new AbstractHttpInvokerRequestExecutor() {
			protected RemoteInvocationResult doExecuteRequest(HttpInvokerClientConfiguration config,
					ByteArrayOutputStream body) throws Exception {
				MockHttpServletRequest request = new MockHttpServletRequest("POST", "/");
				request.setContent(body.toByteArray());
				MockHttpServletResponse response = new MockHttpServletResponse();
				exporter.handleRequest(request, response);
				// No network is used: the executor ignores the service URL and reads the result
				// from the mock response bytes.
				return readRemoteInvocationResult(new ByteArrayInputStream(response.getContentAsByteArray()), null);
			}
		});
		proxy.afterPropertiesSet();
		Supplier<?> remote = (Supplier<?>) proxy.getObject();

		assertEquals("hello from the exporter", remote.get());
		// Overwriting current leaves the proxy holding a stale id. This call therefore succeeds
		// only if the proxy logs in again after the rejection, and the count of 2 confirms that.
		sessions.current = "session-of-someone-else";
		assertEquals("hello from the exporter", remote.get());
		assertEquals(2, sessions.logins);
	}

	public static class Named {
		private String name = "inherited";

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	public static class NamedChild extends Named {
	}

	public static class NamedGrandchild extends NamedChild {
	}

	@Test
	public void reflectionReadsAFieldDeclaredTwoClassesUp() {
		// name is private in Named, so the lookup must walk from NamedGrandchild through
		// NamedChild to Named to find it.
		assertEquals("inherited", ReflectionUtils.getFieldValue("name", new NamedGrandchild()));
	}
}
