/*
 * Holds one simulated device as the web layer sees it: its Type, id, address, netmask, port,
 * state, agent address and available interfaces. It can be built field by field, from the
 * DeviceDTO and TypeDTO pair of the simulator's RMI package, or by Jackson from request JSON. In
 * the JSON case a path makes it ask the simulator for a type id. When written out as JSON it adds
 * a typeName taken from its Type.
 */
package com.brireria.domain;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.brireria.service.SimulatorRMIService;
import com.brireria.service.impl.SimulatorRMIServiceImpl;
import com.brireria.simulatorSNMP.rmi.dto.DeviceDTO;
import com.brireria.simulatorSNMP.rmi.dto.TypeDTO;

import java.io.Serializable;
import java.rmi.RemoteException;

@JsonIgnoreProperties
public class Device implements Serializable {

	private static final long serialVersionUID = -9069936902051408624L;

	private Type type;
	private long id;
	private String address;
	private String netmask;
	private String port;
	private String state;
	private String agentAddress;
	private String availableInterfaces;

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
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

	public long getId() {
		return id;
	}

	public void setId(long deviceId) {
		this.id = deviceId;
	}

	public Device() {
	}

	/**
	 * Serialized as typeName so clients get the short name without the whole Type; null when no
	 * type is set, otherwise whatever Type derived from its path.
	 */
	@JsonProperty(value = "typeName")
	public String getTypeName() {
		if (type == null) {
			return null;
		}
		return type.getTypeName();
	}

	public Device(Type type, long id, String address, String netmask,
			String port, String state, String agentAddress,
			String availableInterfaces) {
		super();
		this.type = type;
		this.id = id;
		this.address = address;
		this.netmask = netmask;
		this.port = port;
		this.state = state;
		this.agentAddress = agentAddress;
		this.availableInterfaces = availableInterfaces;
	}

	/**
	 * Copies the DTOs field by field; both arguments must be non-null, and the TypeDTO must carry
	 * a device list, because Type counts its devices.
	 */
	public Device(TypeDTO type, DeviceDTO device) {
		super();
		this.type = new Type(type);
		this.id = device.getId();
		this.address = device.getAddress();
		this.netmask = device.getNetmask();
		this.port = device.getPort();
		this.state = device.getState();
		this.agentAddress = device.getAgentAddress();
		this.availableInterfaces = device.getAvailableInterfaces();
	}

	/**
	 * Jackson entry point: a non-null path wins over any type object and becomes a new Type whose
	 * id comes from addTypeId on a fresh SimulatorRMIServiceImpl. Reading the JSON therefore makes
	 * a remote call, and a RemoteException makes deserialization fail. Id, agent address and
	 * available interfaces are not set here.
	 */
	@JsonCreator
	public Device(@JsonProperty(value = "path") String path,
			@JsonProperty(value = "address") String address,
			@JsonProperty(value = "netmask") String netmask,
			@JsonProperty(value = "state") String state,
			@JsonProperty(value = "port") String port,
			@JsonProperty(value = "type") Type type) throws RemoteException {
		super();
		SimulatorRMIService sim = new SimulatorRMIServiceImpl();
		if (path == null) {
			this.type = type;
		} else {
			this.type = new Type(path, sim.addTypeId(path));
		}
		this.address = address;
		this.netmask = netmask;
		this.port = port;
		this.state = state;
	}
}
