/*
 * Carries a device type's id and path together with its devices, each a DeviceDTO, as a
 * serializable bean for RMI.
 */
package com.brireria.simulatorSNMP.rmi.dto;

import java.io.Serializable;
import java.util.List;

/**
 * State of one device type and its devices, sent over RMI.
 */
public class TypeDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String path;
	/**
	 * Null until setDevices is called; the list is stored as given.
	 */
	private List<DeviceDTO> devices;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public List<DeviceDTO> getDevices() {
		return devices;
	}

	public void setDevices(List<DeviceDTO> devices) {
		this.devices = devices;
	}
}
