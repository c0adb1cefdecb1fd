/*
 * Completes a successful login. It sets the session timeout, then answers AJAX requests with the
 * plain body ok and hands form logins to Spring's URL redirect handling.
 */
package com.brireria.security;

import com.brireria.utils.AjaxHelper;
import com.brireria.utils.ConfigLoader;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.SimpleUrlAuthenticationSuccessHandler;
import org.springframework.stereotype.Component;

@Component
public class AjaxAuthenticationSuccessHandler extends
		SimpleUrlAuthenticationSuccessHandler {
	
	@Override
	public void onAuthenticationSuccess(HttpServletRequest request,
			HttpServletResponse response, Authentication authentication)
			throws IOException, ServletException {
		// Applied before branching so both kinds of login get it; the servlet API reads it as
		// seconds, and a negative value means no timeout.
		int sessionTimeout = ConfigLoader.getInstance().getSessionTimeout();
		request.getSession().setMaxInactiveInterval(sessionTimeout);
		if (AjaxHelper.isAjax(request)) {
			try {
				response.getWriter().print("ok");
				response.getWriter().flush();
			} catch (IOException e) {
				// logger is the one inherited from Spring's handler base class.
				logger.error("Exception.");
			}
		} else {
			// A form login goes on to the page it was sent from, or to the default target.
			setAlwaysUseDefaultTargetUrl(false);
			super.onAuthenticationSuccess(request, response, authentication);
		}
	}
}
