/*
 * Contract for a set of simulated SNMP devices tied to one records file. It covers creating,
 * updating and removing devices from address and port ranges or configuration elements, starting
 * and stopping them singly or together, reporting state and pushing OID value changes to all
 * devices.
 */
package com.brireria.simulatorSNMPAgent.controller;

import com.brireria.simulatorSNMP.rmi.commands.ExecutionStatus;
import com.brireria.simulatorSNMP.rmi.dto.TypeDTO;
import com.brireria.simulatorSNMP.rmi.types.DeviceState;
import com.brireria.simulatorSNMP.tools.config.ISnmpConfig;
import com.brireria.simulatorSNMPAgent.controller.xmlConfig.structure.XmlDeviceElement;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;

public interface IDevicesCollection {
	void updateDevices(List<XmlDeviceElement> devices) throws IOException;

	Boolean start(int deviceId) throws IOException;

	Boolean stop(int deviceId);

	boolean startAll() throws IOException;

	Boolean stopAll();

	TypeDTO getState();

	boolean remove(int id);

	boolean remove(int id, boolean sync);

	ExecutionStatus createOrUpdate(String ip, String netmask, String port,
			DeviceState state, ISnmpConfig snmpConfig);

	void removeAll();

	void init(String file) throws IOException;

	File getFile();

	void finish();

	ISimulatorDevice getDevice(int id);

	Collection<ISimulatorDevice> getDevices();

	/**
	 * Drops devices whose last permission token is older than the given time.
	 */
	void removeOlder(long timeToken);

	ExecutionStatus updateOid(String oid, String newValue);

	ExecutionStatus replaceOids(List<String> newValues);

	void removeDevices(List<XmlDeviceElement> devices);

	void allowChange();
}
