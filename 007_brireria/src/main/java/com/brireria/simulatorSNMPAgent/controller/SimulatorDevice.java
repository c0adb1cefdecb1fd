/*
 * Represents one simulated SNMP device: the constructor reserves a slot against the device limit,
 * builds the agent on address/port, fills network records with the loader's IP list and wires a
 * DAO and a service over those records. start hands the service to the agent and starts it with
 * retries, while stopAgent clears it again, so a stopped device can be restarted. getState
 * translates the agent's numeric state into a DTO label, and the OID update and community/security
 * getters delegate to the DAO or to the SNMP config.
 */
package com.brireria.simulatorSNMPAgent.controller;

import com.brireria.simulatorSNMP.exceptions.DevicesLimitException;
import com.brireria.simulatorSNMP.rmi.commands.ExecutionStatus;
import com.brireria.simulatorSNMP.rmi.dto.DeviceDTO;
import com.brireria.simulatorSNMP.tools.config.ISnmpConfig;
import com.brireria.simulatorSNMP.tools.config.SecurityEntry;
import com.brireria.simulatorSNMP.tools.licencing.DeviceLimit;
import com.brireria.simulatorSNMPAgent.Agent;
import com.brireria.simulatorSNMPAgent.dao.IOidDataDao;
import com.brireria.simulatorSNMPAgent.dao.OidDataDAO;
import com.brireria.simulatorSNMPAgent.model.IOIDModel;
import com.brireria.simulatorSNMPAgent.model.randomizer.network.simulator.INetworkRecords;
import com.brireria.simulatorSNMPAgent.model.randomizer.network.simulator.NetworkConfigLoader;
import com.brireria.simulatorSNMPAgent.model.randomizer.network.simulator.NetworkRecords;
import com.brireria.simulatorSNMPAgent.service.IOidDataService;
import com.brireria.simulatorSNMPAgent.service.OidDataService;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.commons.cli.MissingArgumentException;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.snmp4j.agent.BaseAgent;

public class SimulatorDevice implements ISimulatorDevice {

	/**
	 * Pause in milliseconds between start attempts.
	 */
	private static final int SLEEP = 1000;
	/**
	 * Number of retries after the first failed start, so at most 11 attempts are made.
	 */
	private static final int RETRIES = 10;

	private Logger logger = LogManager.getLogger(SimulatorDevice.class);

	private Agent agent;

	private IOidDataDao dataDAO;
	
	private IOidDataService dataService;

	private String address;

	private String netmask;

	private String port;

	private ISnmpConfig snmpConfig;

	private INetworkRecords networkRecords = null;
	
	/**
	 * Value kept only for callers through the token getter and setter; it starts at 0.
	 */
	private long permissionToken = 0;

	public SimulatorDevice(String address, String netmask, String port, ISnmpConfig snmpv3Config) throws DevicesLimitException, IOException {
		// A limit of 0 admits any number of devices; otherwise a device is registered only while a
		// slot is free, e.g. limit 5 with no slots left throws.
		if (DeviceLimit.getDeviceLimit() == 0 || DeviceLimit.availableCount() > 0) {
			DeviceLimit.setRegistered(DeviceLimit.getRegistered() + 1);
		} else {
			throw new DevicesLimitException();
		}
		this.address = address;
		this.port = port;
		this.netmask = netmask;
		this.snmpConfig = snmpv3Config;
		this.agent = new Agent(address + "/" + port, this.snmpConfig);
		NetworkConfigLoader netConfLoad = NetworkConfigLoader.getInstance();
		networkRecords = new NetworkRecords(address + '/' + netmask);
		List<String> ips = null;
		// If the loader reports a missing argument the error is only logged, so the device is
		// still built, with no IPs added to its records.
		try {
			ips = netConfLoad.getIPSPermutated(address, port);
			for (int i = 0; i < ips.size(); i++) {
				networkRecords.addIP(ips.get(i));
			}
		} catch (MissingArgumentException e) {
			logger.error(e.getMessage(), e);
		}
		// The DAO and the service share the same network records that getState later reports as
		// available interfaces.
		dataDAO = new OidDataDAO(networkRecords);
		dataService = new OidDataService(dataDAO);
	}

	@Override
	public Boolean start() throws IOException {
		logger.debug("Agent: #" + this.hashCode() + "[" + agent.getAddress() + "] starting.");
		if (this.agent.getAgentState() == BaseAgent.STATE_RUNNING) {
			logger.warn("Agent: #" + this.hashCode() + "[" + agent.getAddress() + "] is  running.");
		} else {
			// The service is set again on every start because stopAgent clears it.
			agent.setDataService(dataService);
			boolean success = false;
			int tries = 0;
			// Tries counts attempts: failures 1 to 10 sleep one second and loop; the 11th failure
			// is logged and rethrown to the caller.
			while (!success) {
				try {
					tries++;
					agent.start();
					logger.info("Agent: #" + this.hashCode() + "[" + agent.getAddress() + "] started.");
					success = true;
				} catch (IOException e) {
					logger.warn("Tries: " + tries);
					if (tries <= RETRIES) {
						logger.warn("Error while starting agent [" + address + "], retrying");
						try {
							// An interrupted sleep is only logged and the next attempt follows at
							// once.
							Thread.sleep(SLEEP);
						} catch (InterruptedException e1) {
							logger.error(e1.getMessage(), e1);
						}
					} else {
						logger.error("Error while starting agent [" + address + "]: " + e.getMessage(), e);
						throw e;
					}
				}
			}
		}
		return true;
	}

	@Override
	public Boolean stop() {
		// The stop runs on a new thread, so this returns true before the agent has stopped and
		// whatever stopAgent reports is not seen by the caller.
		Runnable stopTask = new Runnable() {
			@Override
			public void run() {
				stopAgent();
			}
		};
		new Thread(stopTask).start();

		return true;
	}
	
	@Override
	public Boolean stopSync() {
		return stopAgent();
	}

	@Override
	public List<IOIDModel> getErrors() {
		return getDataService().getErrors();
	}

	@Override
	public DeviceDTO getState() {
		DeviceDTO result = new DeviceDTO();
		// The id is the object's hash code, the same number the log messages show after "#".
		result.setId(this.hashCode());
		result.setAddress(this.address);
		result.setNetmask(this.netmask);
		result.setPort(this.port);
		if (this.agent.getAgentState() == BaseAgent.STATE_CREATED) {
			result.setState("Initialized");
		} else if (this.agent.getAgentState() == BaseAgent.STATE_INIT_STARTED) {
			// STATE_INIT_STARTED is reported as "Ready" unless the agent recorded an address error.
			switch (this.agent.getErrorType()) {
			case Agent.ADDRESS_IN_USE:
				result.setState("Cannot bind");
				break;
			case Agent.CANNOT_ASSIGN_ADDRESS:
				result.setState("No interface");
				break;
			default:
				result.setState("Ready");
				break;
			}
		} else if (this.agent.getAgentState() == BaseAgent.STATE_INIT_FINISHED) {
			result.setState("Finished");
		} else if (this.agent.getAgentState() == BaseAgent.STATE_RUNNING) {
			result.setState("Running");
		} else if (this.agent.getAgentState() == BaseAgent.STATE_STOPPED) {
			result.setState("Stopped");
		}  else {
			result.setState("Unknown");
		}
		result.setAgentAddress(this.agent.getAddress());
		result.setAvailableInterfaces(networkRecords.getIPList());
		return result;
	}

	@Override
	public int getAgentState() {
		return this.agent.getAgentState();
	}
	
	@Override
	public void setLastPermissionToken(long lastUpdate) {
		this.permissionToken  = lastUpdate;
	}

	@Override
	public long getLastPermissionToken() {
		return this.permissionToken;
	}
	
	@Override
	public void setDataDAO(IOidDataDao dataDAO) {
		this.dataDAO = dataDAO;
	}

	@Override
	public IOidDataDao getDataDAO() {
		return this.dataDAO;
	}

	@Override
	public void setDataService(IOidDataService dataService) {
		this.dataService = dataService;
	}

	@Override
	public IOidDataService getDataService() {
		return this.dataService;
	}

	@Override
	public String getIpAddress() {
		return this.address;
	}

	@Override
	public String getNetmask() {
		return this.netmask;
	}

	@Override
	public String getPort() {
		return this.port;
	}

	@Override
	public String getCommunity() {
		return this.snmpConfig.getCommunity();
	}
	
	@Override
	public boolean isDefaultCommunity() {
		return this.snmpConfig.isDefaultCommunity();
	}

	private boolean stopAgent() {
		logger.debug("Stopping agent #" + this.hashCode() + "[" + agent.getAddress() + "].");
		if (!(this.agent.getAgentState() == BaseAgent.STATE_STOPPED)) {
			// The managed objects are unregistered and the service detached before the agent
			// itself is stopped.
			try {
				agent.unregisterManagedObject();
				agent.setDataService(null);
				agent.stop();
				if (this.agent.getAgentState() == BaseAgent.STATE_STOPPED) {
					logger.info("Agent #" + this.hashCode() + "[" + agent.getAddress() + "] stopped.");
				}
				// True is returned when no exception occurred, even if the state did not reach STATE_STOPPED.
				return true;
			} catch (Exception ex) {
				logger.error("Could not stop agent #" + this.hashCode() + " [" + agent.getAddress() + "]", ex);
				return false;
			}
		} else {
			logger.warn("Agent #" + this.hashCode() + "[" + agent.getAddress() + "] is currently stopped.");
			// A device that is already stopped yields false, as does a failed stop.
			return false;
		}
	}
	
	@Override
	public ExecutionStatus updateOid(String oid, String newValue,
			ExecutionStatus executionStatus) {
		// The DAO's status is returned directly to the caller.
		return dataDAO.updateOid(oid, newValue);
	}

	@Override
	public ExecutionStatus updateOids(List<String> newValues,
			ExecutionStatus executionStatus) {
		return dataDAO.updateOids(newValues);
	}

	@Override
	public String getWriteCommunity() {
		return this.snmpConfig.getWriteCommunity();
	}
	
	@Override
	public boolean isDefaultWriteCommunity() {
		return this.snmpConfig.isDefaultWriteCommunity();
	}
	
	@Override
	public Map<String, SecurityEntry> getSecurityEntries() {
		return this.snmpConfig.getSecurityEntries();
	}
}
