/*
 * Defines a Java RMI remote contract for user accounts: listing users, authenticating and logging
 * out with or without a client address, saving users, fetching one by id, and password and seed
 * queries.
 */
package com.brireria.common.service;

import com.brireria.common.dto.SimpleUserDTO;
import com.brireria.common.dto.UserDTO;

import java.rmi.Remote;
import java.util.Collection;

public interface RemoteCommonUserServices extends Remote {

	/**
	 * The bound is 10^18, which fits in a long because the largest long is about 9.22 × 10^18.
	 */
	public static final long AUTH_MAX_TOKEN_VALUE = 1000000000000000000L;
	
	public static final String AUTH_SEED_SESSION_KEY = "auth.seed.session.key";

	public Collection<UserDTO> getAllUsers();

	public UserDTO authenticateUser(String login, String password);
	
	public UserDTO authenticateUserWithIP(String login, String password, String remoteAddr);
	
	public void saveUser(UserDTO userDTO);
	
	public UserDTO saveUserWithImage(UserDTO userDTO);

	public void logoutUser(SimpleUserDTO userDTO);
	
	public void logoutUserWithIP(SimpleUserDTO userDTO, String remoteAddr);
	
	public UserDTO getById(long userId);
	
	public void remindUserPassword(String login);
	
	public Collection<UserDTO> getAllUsersLight();
	
	public Collection<UserDTO> getAllUsersLightCustom(Collection<String> specialField);
	
	public String getAuthSeed();
	
	public boolean getPassChangeFlag(String login);
}
