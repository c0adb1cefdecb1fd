/*
 * Keeps the simulated SNMP devices that share one records file, stored in a concurrent map keyed
 * by each device's hashCode. Each device is registered as an observer of the file watcher that
 * init creates. createOrUpdate expands address and port ranges, then starts one thread per address
 * and, inside it, one thread per port. Each port thread calls the synchronized processSinglePort,
 * which finds or builds the device and moves it to the requested state. A device whose community
 * or security entries differ from the requested config is stopped, removed and recreated. init
 * must run before any method that uses fileLoader.
 */
package com.brireria.simulatorSNMPAgent.controller;

import com.brireria.simulatorSNMP.customTypes.IPv4;
import com.brireria.simulatorSNMP.exceptions.DevicesLimitException;
import com.brireria.simulatorSNMP.rmi.commands.ExecutionStatus;
import com.brireria.simulatorSNMP.rmi.dto.DeviceDTO;
import com.brireria.simulatorSNMP.rmi.dto.TypeDTO;
import com.brireria.simulatorSNMP.rmi.types.DeviceState;
import com.brireria.simulatorSNMP.tools.FileTools;
import com.brireria.simulatorSNMP.tools.config.ISnmpConfig;
import com.brireria.simulatorSNMP.tools.config.SecurityEntry;
import com.brireria.simulatorSNMP.tools.config.SimulatorConfiguration;
import com.brireria.simulatorSNMP.tools.config.SnmpConfig;
import com.brireria.simulatorSNMP.tools.config.SnmpConfigWrapper;
import com.brireria.simulatorSNMP.tools.inetManager.NetInterfaceManager;
import com.brireria.simulatorSNMP.tools.licencing.DeviceLimit;
import com.brireria.simulatorSNMPAgent.controller.xmlConfig.structure.Pair;
import com.brireria.simulatorSNMPAgent.controller.xmlConfig.structure.XmlDeviceElement;
import com.brireria.simulatorSNMPAgent.controller.xmlConfig.structure.XmlTypeElement;
import com.brireria.simulatorSNMPAgent.dao.loader.SnmpFileWatcher;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.cli.MissingArgumentException;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.snmp4j.agent.BaseAgent;

public final class DevicesCollection implements IDevicesCollection {
	private Logger logger = LogManager.getLogger(DevicesCollection.class);
	private SnmpFileWatcher fileLoader = null;

	/**
	 * Keys are the devices' own hashCode values, and the ids taken by start, stop, remove and
	 * getDevice are these keys. The map is concurrent because port threads add devices while other
	 * calls iterate it.
	 */
	private Map<Integer, ISimulatorDevice> devices = new ConcurrentHashMap<Integer, ISimulatorDevice>();

	public DevicesCollection(String file) throws IOException {
		init(file);
	}

	/**
	 * The watcher must exist before updateDevices, because every device created there is
	 * registered with fileLoader.
	 */
	public DevicesCollection(XmlTypeElement type) throws IOException {
		init(type.getFilepath());
		updateDevices(type.getDevices());
	}

	@Override
	public Boolean start(int id) throws IOException {
		ISimulatorDevice dev = devices.get(id);
		if (dev != null) {
			return dev.start();
		}
		return false;
	}

	@Override
	public Boolean stop(int id) {
		ISimulatorDevice dev = devices.get(id);
		if (dev != null) {
			return dev.stopSync();
		}
		return false;
	}

	@Override
	public boolean startAll() {
		boolean result = true;
		for (ISimulatorDevice instance : devices.values()) {
			try {
				instance.start();
			} catch (IOException e) {
				result = false;
				logger.error(e.getMessage(), e);
			}
		}
		return result;
	}

	@Override
	public Boolean stopAll() {
		List<Thread> threads = new ArrayList<Thread>();
		List<StopRunner> runnables = new ArrayList<StopRunner>();
		for (ISimulatorDevice instance : devices.values()) {
			StopRunner r = new StopRunner(instance);
			runnables.add(r);
			Thread t = new Thread(r);
			threads.add(t);
			t.start();
		}
		boolean succeeded = true;
		for (Thread t : threads) {
			try {
				t.join();
			} catch (InterruptedException e) {
				logger.error(e.getMessage(), e);
				succeeded = false;
			}
		}
		for (StopRunner runnable : runnables) {
			succeeded &= runnable.result;
		}
		return succeeded;
	}

	@Override
	public TypeDTO getState() {
		TypeDTO result = new TypeDTO();
		// The id is this collection's hashCode, the same number that error messages print as the
		// type number.
		result.setId(hashCode());
		result.setPath(fileLoader.getFile().getAbsolutePath());
		ArrayList<DeviceDTO> devicesState = new ArrayList<DeviceDTO>();
		for (ISimulatorDevice device : devices.values()) {
			devicesState.add(device.getState());
		}
		result.setDevices(devicesState);
		return result;
	}

	/**
	 * Try to remove device from list.
	 * 
	 * @return true if removed, false if not found
	 */
	@Override
	public boolean remove(int id) {
		// Uses the non-waiting stop.
		return remove(id, false);
	}

	/**
	 * Try to remove device from list.
	 * 
	 * @return true if removed, false if not found
	 */
	@Override
	public boolean remove(int id, boolean sync) {
		// Unregisters the device from the watcher before stopping it, so file changes stop
		// reaching it. sync chooses between stopSync and stop.
		if (devices.containsKey(id)) {
			ISimulatorDevice dev = devices.get(id);
			logger.warn("Removing agent: " + dev.getIpAddress() + "/"
					+ dev.getPort());
			fileLoader.unregisterObserver(dev);
			if (sync) {
				dev.stopSync();
			} else {
				dev.stop();
			}
			dev = null;
			devices.remove(id);
			// Lowers the global registered count by one for each device removed here.
			DeviceLimit.setRegistered(DeviceLimit.getRegistered() - 1);
			return true;
		}
		return false;
	}

	@Override
	public ExecutionStatus createOrUpdate(String address, String netmask,
			String port, DeviceState state, ISnmpConfig config) {
		List<Pair<IPv4>> parsedIps = new ArrayList<Pair<IPv4>>();
		List<Pair<Integer>> parsedPorts = new ArrayList<Pair<Integer>>();
		// processAddresses fills the lists with (start, end) pairs and returns the status object
		// that every later step writes into. Every IP range is combined with every port range, so
		// two IP pairs and one port pair give two processRange calls.
		ExecutionStatus result = XmlDeviceElement.processAddresses(address,
				port, parsedIps, parsedPorts);
		for (Pair<IPv4> ips : parsedIps) {
			for (Pair<Integer> ports : parsedPorts) {
				processRange(netmask, state, result, ips.getV1(), ips.getV2(),
						ports.getV1().intValue(), ports.getV2().intValue(),
						config);
			}
		}
		return result;
	}

	/**
	 * Parses ipStart again from its string into a new IPv4. If that fails, it records
	 * invalid.ip.address with status 20 and starts nothing.
	 */
	private void processRange(String netmask, DeviceState state,
			ExecutionStatus result, IPv4 ipStart, IPv4 ipEnd, int portStart,
			int portEnd, ISnmpConfig config) {
		IPv4 adr = null;
		try {
			adr = new IPv4(ipStart.toString());
		} catch (MissingArgumentException e) {
			String msg = e.getMessage();
			logger.error(msg, e);
			result.addMessage("ipStart", "invalid.ip.address");
			result.setStatus(20);
			return;
		}
		try {
			List<Thread> threads = new ArrayList<Thread>();
			if (adr != null) {
				while (!adr.greaterThan(ipEnd)) {
					Thread t = new Thread(new AddressStarterRunner(netmask,
							state, result, portStart, portEnd, adr, config));
					threads.add(t);
					t.start();
					adr = adr.next();
				}
			}
			// Waits for every address thread, so createOrUpdate returns only after all ports have
			// been handled. An interrupted join is logged and the remaining joins go on.
			for (Thread t : threads) {
				try {
					t.join();
				} catch (InterruptedException e) {
					logger.error(e.getMessage(), e);
				}
			}
		} catch (MissingArgumentException e) {
			logger.error(e.getMessage(), e);
		}
	}

	private ExecutionStatus processSingleAddress(String netmask,
			DeviceState state, ExecutionStatus currentStatus, int portStart,
			int portEnd, IPv4 adr, ISnmpConfig snmpConfig) {
		ExecutionStatus result = currentStatus;
		// The manager is built for this address and netmask before any port thread starts; the
		// object itself is not kept.
		@SuppressWarnings("unused")
		NetInterfaceManager mgr = new NetInterfaceManager(adr.toString(),
				netmask);
		List<Thread> threads = new ArrayList<Thread>();
		// Ports run inclusive, so 161 to 163 starts three threads. All of them write into the same
		// status object, which is returned as it was passed in.
		for (int i = portStart; i <= portEnd; i++) {
			Thread t = new Thread(new PortStarterRunner(result, netmask, state,
					adr, i, snmpConfig));
			threads.add(t);
			t.start();
		}
		for (Thread t : threads) {
			try {
				t.join();
			} catch (InterruptedException e) {
				logger.error(e.getMessage(), e);
			}
		}
		return result;
	}

	/**
	 * Synchronized on the collection, so the many port threads look up, replace and create devices
	 * one at a time. This keeps two threads from adding the same device and keeps writes to the
	 * shared status in order.
	 */
	private synchronized ExecutionStatus processSinglePort(String netmask,
			DeviceState state, ExecutionStatus result, IPv4 adr, int port,
			ISnmpConfig snmpConfig) {
		ISimulatorDevice t = null;
		try {
			t = getSimulatorDevice(netmask, adr, port, snmpConfig);
			// The current time in milliseconds becomes the token that removeOlder compares
			// against.
			t.setLastPermissionToken(Calendar.getInstance().getTimeInMillis());

			// Only running or stopped changes the device, and only when getAgentState is not
			// already the value checked in each branch.
			if (state == DeviceState.running
					&& t.getAgentState() != BaseAgent.STATE_RUNNING) {
				t.start();
			} else if (state == DeviceState.stopped
					&& t.getAgentState() != BaseAgent.STATE_STOPPED) {
				t.stop();
			}
		} catch (DevicesLimitException exp) {
			String msg = "Devices limit has been reached ("
					+ DeviceLimit.getDeviceLimit()
					+ " devices). Creating agent dropped.";
			logger.error(msg, exp);
			result.setStatus(10);
		} catch (Exception exp) {
			String msg = "Error while creating device "
					+ (t != null ? t.getIpAddress() : adr) + " for type #"
					+ hashCode() + ": "
					+ (exp.getMessage() != null ? exp.getMessage() : "");
			logger.error(msg, exp);
			result.setStatus(20);
		}
		return result;
	}

	/**
	 * A linear search matches the address string, netmask and port string. A match that fails the
	 * community or security check has already been removed, so it falls through to creating a new
	 * device with the new config. The new device is stored under its hashCode and registered with
	 * the watcher.
	 */
	private ISimulatorDevice getSimulatorDevice(String netmask, IPv4 adr,
			int port, ISnmpConfig snmpConfig) throws DevicesLimitException,
			IOException {
		ISimulatorDevice t = null;
		for (ISimulatorDevice instance : devices.values()) {
			if (instance.getIpAddress().equals(adr.toString())
					&& instance.getNetmask().equals(netmask)
					&& instance.getPort().equals(Integer.toString(port))) {
				t = instance;
				break;
			}
		}

		if (t != null) {
			t = validateCommunity(snmpConfig.getCommunity(), t);
		}
		if (t != null) {
			t = validateSecurityEntries(snmpConfig.getSecurityEntries(), t);
		}
		if (t == null) {
			logger.info("Adding agent: " + adr + "/" + port + "...");
			t = new SimulatorDevice(adr.toString(), netmask,
					Integer.toString(port), snmpConfig);
			logger.info("PUT Hash code: {}",
					String.format("0x%X", t.hashCode()));
			devices.put(t.hashCode(), t);
			fileLoader.registerObserver(t);
			logger.info("Agent " + adr + "/" + port + " created successfully");
		}
		return t;
	}

	/**
	 * A device community of null falls back to the configured default before the comparison. Only
	 * the read community decides. If it differs, including when the requested community is null,
	 * the device is stopped and removed, and null is returned so the caller recreates it.
	 */
	private ISimulatorDevice validateCommunity(String community,
			ISimulatorDevice t) {
		String curCommunity = t.getCommunity();
		if (curCommunity == null) {
			curCommunity = SimulatorConfiguration.getConfiguration()
					.getCommunity();
		}
		String curWriteCommunity = t.getWriteCommunity();
		if (curWriteCommunity == null) {
			curWriteCommunity = SimulatorConfiguration.getConfiguration()
					.getWriteCommunity();
		}
		if (curCommunity == null) {
			curCommunity = SimulatorConfiguration.getConfiguration()
					.getCommunity();
		}
		if (!curCommunity.equals(community)) {
			t.stopSync();
			logger.info("REMOVE Hash code: {}",
					String.format("0x%X", t.hashCode()));
			remove(t.hashCode());
			t = null;
		}
		return t;
	}

	private ISimulatorDevice validateSecurityEntries(
			Map<String, SecurityEntry> securityEntries, ISimulatorDevice t) {
		Map<String, SecurityEntry> curSecurityEntries = t
				.getSecurityEntries();
		// Uses Map.equals, so any difference in keys or in entry equality stops and removes the
		// device, and null is returned.
		if (!curSecurityEntries.equals(securityEntries)) {
			t.stopSync();
			remove(t.hashCode());
			t = null;
		}
		return t;
	}

	/**
	 * Remove all devices
	 */
	@Override
	public void removeAll() {
		// Observers are dropped first so file changes do not reach devices being stopped. stopAll
		// waits for every stop. The count then drops by the devices removed here only.
		fileLoader.unregisterAllObserver();
		this.stopAll();
		DeviceLimit.setRegistered(DeviceLimit.getRegistered() - devices.size());
		devices.clear();
	}

	@Override
	public void init(String file) throws IOException {
		logger.debug("Initialize snmp records file loading: " + file);
		// Resolves the path through FileTools and starts the watcher thread that later devices
		// register with.
		File f = FileTools.getFile(file);
		fileLoader = new SnmpFileWatcher(f.getAbsolutePath());
		fileLoader.start();
	}

	@Override
	public File getFile() {
		return fileLoader.getFile();
	}

	@Override
	public void finish() {
		fileLoader.unregisterAllObserver();
		// Interrupts the watcher, then empties the collection through removeAll.
		fileLoader.interrupt();
		removeAll();
	}

	@Override
	public ISimulatorDevice getDevice(int id) {
		return devices.get(id);
	}

	@Override
	public Collection<ISimulatorDevice> getDevices() {
		// Returns the live view of the map's values, so later additions and removals show through
		// it.
		return devices.values();
	}

	@Override
	public void removeOlder(long timeToken) {
		// Ids are collected first and removed afterwards. A device is dropped only when its token
		// is strictly less than timeToken: a token of 1000 with a timeToken of 2000 is removed,
		// and an equal token is kept. Each removal uses the non-waiting stop.
		ArrayList<Integer> indToRemove = new ArrayList<Integer>();
		for (ISimulatorDevice device : devices.values()) {
			if (device.getLastPermissionToken() < timeToken) {
				indToRemove.add(device.hashCode());
			}
		}
		for (Integer idx : indToRemove) {
			remove(idx.intValue());
		}
	}

	@Override
	public void updateDevices(List<XmlDeviceElement> devices) throws IOException {
		for(XmlDeviceElement device : devices)
			if(device.getState() == DeviceState.disabled)
				continue;
			else{
				createOrUpdate(
					device.getIp(),
					device.getNetmask(),
					device.getPort(),
					device.getState(),
					new SnmpConfigWrapper(new SnmpConfig(device.getCommunity(), device.getWriteCommunity()), SimulatorConfiguration.getDefaultSnmpConfig()));
			}
	}

	@Override
	public void removeDevices(List<XmlDeviceElement> devices) {
		for(XmlDeviceElement element : devices){
			// An element's address and port ranges are split into single devices, as
			// createOrUpdate does. Devices match on IP and port only, not on netmask. Every match
			// is removed with a synchronous stop. Removing while iterating a ConcurrentHashMap key
			// set does not throw.
			try {
				for(XmlDeviceElement device : XmlDeviceElement.getSplitDevices(element)){
					for(Integer key : this.devices.keySet()){
						ISimulatorDevice simulatorDevice = this.devices.get(key);
						if(device.getIp().equals(simulatorDevice.getIpAddress()) &&
								device.getPort().equals(simulatorDevice.getPort()))
							remove(key.intValue(), true);
					}
				}
			} catch (MissingArgumentException e) {
				logger.error(e.getMessage(), e);
			}
		}
	}

	// ################################### INNER CLASSES
	// #########################################
	private class PortStarterRunner implements Runnable {
		/**
		 * Holds the arguments of one processSinglePort call; the status object is shared by every
		 * thread of one createOrUpdate.
		 */
		private ExecutionStatus result;
		private String netmask;
		private DeviceState state;
		private IPv4 adr;
		private int port;
		private ISnmpConfig snmpConfig;

		public PortStarterRunner(ExecutionStatus result, String netmask,
				DeviceState state, IPv4 adr, int port, ISnmpConfig snmpConfig) {
			this.result = result;
			this.netmask = netmask;
			this.state = state;
			this.adr = adr;
			this.port = port;
			this.snmpConfig = snmpConfig;
		}

		@Override
		public void run() {
			logger.info("Processing " + adr.toString() + ":" + port);
			processSinglePort(netmask, state, result, adr, port, snmpConfig);
		}
	}

	/**
	 * Holds the arguments of one processSingleAddress call, one per address in the range.
	 */
	private class AddressStarterRunner implements Runnable {
		private String netmask;
		private DeviceState state;
		private ExecutionStatus result;
		private int portStart;
		private int portEnd;
		private IPv4 adr;
		private ISnmpConfig snmpConfig;

		public AddressStarterRunner(String netmask, DeviceState state,
				ExecutionStatus result, int portStart, int portEnd, IPv4 adr,
				ISnmpConfig snmpConfig) {
			this.netmask = netmask;
			this.state = state;
			this.result = result;
			this.portStart = portStart;
			this.portEnd = portEnd;
			this.adr = adr;
			this.snmpConfig = snmpConfig;
		}

		@Override
		public void run() {
			logger.info("Processing {}", adr);
			processSingleAddress(netmask, state, result, portStart, portEnd,
					adr, snmpConfig);
		}
	}

	private class StopRunner implements Runnable {
		private ISimulatorDevice instance;
		/**
		 * Read by stopAll only after joining this runner's thread.
		 */
		private boolean result;

		public StopRunner(ISimulatorDevice instance) {
			this.instance = instance;
		}

		@Override
		public void run() {
			result = instance.stopSync();
		}
	}

	@Override
	public ExecutionStatus updateOid(String oid, String newValue) {
		ExecutionStatus executionStatus = new ExecutionStatus();
		// One status object is passed through every device, and each device returns the one handed
		// to the next. With no devices, a fresh status is returned.
		for (ISimulatorDevice device : devices.values()) {
			executionStatus = device.updateOid(oid, newValue, executionStatus);
		}
		return executionStatus;
	}

	@Override
	public ExecutionStatus replaceOids(List<String> newValues) {
		ExecutionStatus executionStatus = new ExecutionStatus();
		// Devices are updated in memory first. The records file is then rewritten with each value
		// on its own newline-terminated line. allowChange is called on the watcher before writing,
		// and its records are emptied after, so a device registered later reads the new file.
		// A file that cannot be opened sets status 41, and the writer is closed in finally.
		for (ISimulatorDevice device : devices.values()) {
			executionStatus = device.updateOids(newValues, executionStatus);
		}
		StringBuilder builder = new StringBuilder();
		for(String line : newValues){
			builder.append(line);
			builder.append("\n");
		}
		String newContent = builder.toString();
		fileLoader.allowChange();
		PrintWriter out = null;
		try {
			out = new PrintWriter(fileLoader.getFile().getAbsolutePath());
			out.print(newContent);
		} catch (FileNotFoundException e) {
			logger.error(e.getMessage(), e);
			executionStatus.setStatus(41);
			return executionStatus;
		}finally{
			if(out != null)
				out.close();
		}
		fileLoader.clear();
		return executionStatus;
	}

	@Override
	public void allowChange() {
		this.fileLoader.allowChange();
	}
}
