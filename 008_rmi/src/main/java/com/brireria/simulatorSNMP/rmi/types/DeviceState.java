package com.brireria.simulatorSNMP.rmi.types;

/**
 * Device states.<br>
 * 
 * 
 */
public enum DeviceState {
	/** Device is running.. */
	running,
	/** Device is stopped..*/ 
	stopped,
	/** Device is disabled..*/ 
	disabled;
	
	/**
	 * Parses the state from <code>String</code>.
	 * @param state
	 * 			- String
	 * @return {@link DeviceState}
	 */
	public static DeviceState parseState(String state) {
		// Matching is exact and case-sensitive, so "Running" throws IllegalArgumentException and
		// null throws NullPointerException.
		return Enum.valueOf(DeviceState.class, state);
	}
}
