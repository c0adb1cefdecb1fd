/*
 * Contract for logging in with a name and password, yielding a User.
 */
package com.brireria.service;

import com.brireria.domain.User;

public interface AuthenticationService {
	public User login(String user, String password);
}
