/*
 * Carries one simulated device's state over RMI as a serializable bean of plain fields; all but
 * the int id are strings, and the setters store values without any checks.
 */
package com.brireria.simulatorSNMP.rmi.dto;

import java.io.Serializable;

/**
 * State of one simulated device, sent over RMI.
 */
public class DeviceDTO implements Serializable {

	/**
	 * Both RMI ends must load the class with the same serialVersionUID, or deserialization fails
	 * with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String address;
	private String netmask;
	/**
	 * The port is kept as text, not a number, so any value passes unchecked.
	 */
	private String port;
	private String state;
	private String agentAddress;
	private String availableInterfaces;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getNetmask() {
		return netmask;
	}

	public void setNetmask(String netmask) {
		this.netmask = netmask;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getAgentAddress() {
		return agentAddress;
	}

	public void setAgentAddress(String agentAddress) {
		this.agentAddress = agentAddress;
	}

	public String getAvailableInterfaces() {
		return availableInterfaces;
	}

	public void setAvailableInterfaces(String availableInterfaces) {
		this.availableInterfaces = availableInterfaces;
	}
}
