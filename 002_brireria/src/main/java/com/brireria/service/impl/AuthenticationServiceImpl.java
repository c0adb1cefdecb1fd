/*
 * Checks a login and password against the users held by the ConfigLoader singleton, returning a
 * new User built from the given credentials on a match and null otherwise.
 */
package com.brireria.service.impl;

import com.brireria.domain.User;
import com.brireria.service.AuthenticationService;
import com.brireria.utils.ConfigLoader;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Service implementation that allows for basic authentication with
 * credentials stored to files.
 */
@Service
public class AuthenticationServiceImpl implements AuthenticationService {

	@Override
	public User login(String login, String password) {
		List<User> users = ConfigLoader.getInstance().getUsers();
		for (User u : users) {
			// Both comparisons are exact and case-sensitive; a null login or password throws
			// NullPointerException here once the user list is non-empty.
			if (login.equals(u.getUserName()) && password.equals(u.getPassword()))
				return new User(login, password);
		}
		return null;
	}

}
