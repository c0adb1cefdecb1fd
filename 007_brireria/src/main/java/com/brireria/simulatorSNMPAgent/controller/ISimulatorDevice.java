/*
 * Contract for one simulated SNMP agent bound to an IP address, netmask and port held as strings.
 * It has read and write communities, security entries, an OID DAO and service, and a timestamp
 * token that the owning collection refreshes.
 */
package com.brireria.simulatorSNMPAgent.controller;

import com.brireria.simulatorSNMP.rmi.commands.ExecutionStatus;
import com.brireria.simulatorSNMP.rmi.dto.DeviceDTO;
import com.brireria.simulatorSNMP.tools.config.SecurityEntry;
import com.brireria.simulatorSNMPAgent.dao.IOidDataDao;
import com.brireria.simulatorSNMPAgent.model.IOIDModel;
import com.brireria.simulatorSNMPAgent.service.IOidDataService;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public interface ISimulatorDevice {

	public Boolean start() throws IOException;

	public Boolean stop();

	/**
	 * DevicesCollection uses this where it reports or waits for the result of stopping, and stop
	 * where it does not.
	 */
	public Boolean stopSync();

	public List<IOIDModel> getErrors();

	public DeviceDTO getState();

	/**
	 * The collection compares this number with fixed codes to decide whether a start or stop is
	 * needed.
	 */
	public int getAgentState();

	public String getIpAddress();

	public String getNetmask();

	public String getPort();

	public boolean isDefaultCommunity();

	public String getCommunity();

	public boolean isDefaultWriteCommunity();

	public String getWriteCommunity();

	public Map<String, SecurityEntry> getSecurityEntries();

	/**
	 * DevicesCollection sets this to the current time in milliseconds on each create or update,
	 * and removeOlder drops devices whose value is older than its cutoff.
	 */
	public void setLastPermissionToken(long lastUpdate);

	public long getLastPermissionToken();

	public void setDataDAO(IOidDataDao oidDao);

	public IOidDataDao getDataDAO();

	public void setDataService(IOidDataService oidService);

	public IOidDataService getDataService();

	/**
	 * Updates the value behind an OID
	 * 
	 * @param oid
	 *            OID to update value behind
	 * @param newValue
	 *            New value
	 * @return ExecutionStatus
	 */

	public ExecutionStatus updateOid(String oid, String newValue,
			ExecutionStatus executionStatus);

	/**
	 * Updates the values behind multiple OID's
	 * 
	 * @return ExecutionStatus
	 */

	public ExecutionStatus updateOids(List<String> oids,
			ExecutionStatus executionStatus);

}
