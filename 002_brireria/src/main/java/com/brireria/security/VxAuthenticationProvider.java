/*
 * Plugs the console's own name-and-password check into Spring Security: each username-password
 * token goes to authenticate, which asks the authentication service for a User and turns a match
 * into a new token.
 */
package com.brireria.security;

import com.brireria.domain.User;
import com.brireria.service.AuthenticationService;

import java.util.Collections;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Component;

/**
 * Checks a user name and password with the AuthenticationService; on success the
 * authentication carries the User as its details.
 */
@Component
public class VxAuthenticationProvider implements AuthenticationProvider {

	@Autowired
	private AuthenticationService authenticationService;

	@Override
	public Authentication authenticate(Authentication authentication) throws AuthenticationException {
		// String.valueOf turns a null principal or credential into the text "null" instead of
		// failing, so the service is always given two strings.
		User user = authenticationService.login(String.valueOf(authentication.getPrincipal()),
				String.valueOf(authentication.getCredentials()));
		if (user == null) {
			// A null answer covers both an unknown name and a wrong password, so one message
			// serves both cases.
			throw new UsernameNotFoundException("wrong user name or password");
		}
		UsernamePasswordAuthenticationToken result = new UsernamePasswordAuthenticationToken(
				user.getUserName(), user.getPassword(),
				Collections.singletonList(new SimpleGrantedAuthority("ROLE_USER")));
		// The whole User stays reachable from the returned authentication through getDetails.
		result.setDetails(user);
		return result;
	}

	@Override
	public boolean supports(Class<?> authentication) {
		// Only username-password tokens and their subclasses are handled here.
		return UsernamePasswordAuthenticationToken.class.isAssignableFrom(authentication);
	}
}
