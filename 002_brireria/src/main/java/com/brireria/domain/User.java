/*
 * Holds one console user's name and password as a serializable bean, built either empty and filled
 * through the setters or in one step through the two-argument constructor.
 */
package com.brireria.domain;

import java.io.Serializable;

/**
 * A web console user as configured in console.properties.
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userName;
	private String password;

	public User() {
	}

	public User(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
