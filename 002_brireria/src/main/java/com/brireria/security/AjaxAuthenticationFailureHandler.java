/*
 * Answers a failed login with status 500. For requests that AjaxHelper marks as AJAX it writes a
 * plain body and flushes it: the exception message when the check below matches, otherwise the
 * exception class. Other requests go through sendError, so the container renders its error page
 * with the message.
 */
package com.brireria.security;

import com.brireria.controller.RootController;
import com.brireria.utils.AjaxHelper;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.web.authentication.SimpleUrlAuthenticationFailureHandler;
import org.springframework.stereotype.Component;

@Component
public class AjaxAuthenticationFailureHandler extends
		SimpleUrlAuthenticationFailureHandler {

	private static Logger logger = Logger.getLogger(RootController.class);

	@Override
	public void onAuthenticationFailure(HttpServletRequest request,
			HttpServletResponse response, AuthenticationException exception)
			throws IOException, ServletException {
		if (AjaxHelper.isAjax(request)) {
			// True when the exception's class is UsernameNotFoundException or one of its
			// superclasses, such as AuthenticationException; subclasses of it fall to the else
			// branch.
			if (exception.getClass().isAssignableFrom(
					UsernameNotFoundException.class)) {
				
				logger.debug("AJAX authentication failure: UsernameNotFoundException.");
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				response.getWriter().print("Login error " + exception.getMessage());
				response.getWriter().flush();

			} else {

				logger.debug("AJAX authentication failure: else.");
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				// Class.toString gives a body such as "exception: class
				// ...BadCredentialsException".
				response.getWriter().print("exception: " + exception.getClass());
				response.getWriter().flush();
			}
		} else {
			logger.debug("Authentication failure.");	
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,"Login error " + exception.getMessage());
		}
	}
}
