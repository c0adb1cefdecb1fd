/*
 * Turns in-memory device collections into XmlTypeElement and XmlDeviceElement objects that
 * describe the devices compactly as IP and port ranges. toXml groups each collection's devices by
 * running state, netmask, read community and write community. toXmlArray then handles each group:
 * it places the devices on a grid of IP index by port index and covers the filled cells greedily
 * with the largest rectangles (createSubsets, getMaxSet, check). Each rectangle becomes an IP
 * range string and a port range string. Rectangles that share an IP string are joined, and then
 * pairs that share a port string are joined, so one XML device can stand for many simulated
 * agents.
 */
package com.brireria.simulatorSNMPAgent.controller.xmlConfig.saver;

import com.brireria.simulatorSNMP.rmi.types.DeviceState;
import com.brireria.simulatorSNMPAgent.controller.IDevicesCollection;
import com.brireria.simulatorSNMPAgent.controller.ISimulatorDevice;
import com.brireria.simulatorSNMPAgent.controller.xmlConfig.saver.setMap.SetElement;
import com.brireria.simulatorSNMPAgent.controller.xmlConfig.saver.setMap.SetInfo;
import com.brireria.simulatorSNMPAgent.controller.xmlConfig.saver.setMap.Subset;
import com.brireria.simulatorSNMPAgent.controller.xmlConfig.saver.unifieders.IDeviceUnified;
import com.brireria.simulatorSNMPAgent.controller.xmlConfig.saver.unifieders.IpDeviceUnified;
import com.brireria.simulatorSNMPAgent.controller.xmlConfig.saver.unifieders.PortDeviceUnified;
import com.brireria.simulatorSNMPAgent.controller.xmlConfig.structure.Pair;
import com.brireria.simulatorSNMPAgent.controller.xmlConfig.structure.XmlDeviceElement;
import com.brireria.simulatorSNMPAgent.controller.xmlConfig.structure.XmlTypeElement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.snmp4j.agent.BaseAgent;

/** Helper object to translate the tree structure of IDevicesCollection objects into xml objects like XmlTypeElement of XmlDeviceElement.
 * It finds the subsets in order to write the devices in short way. 
 *
 */
public final class CollectionTransform {
	private static Logger logger = LogManager.getLogger(CollectionTransform.class);

	private CollectionTransform() {
		// utility class, not instantiated
	}

	/**
	 * Converts the device collections into xml type elements.
	 * 
	 * @param typeCollection
	 *            device collections to convert
	 * @return xml type elements, one per collection whose file could be resolved
	 */
	public static List<XmlTypeElement> toXml(
			final List<IDevicesCollection> typeCollection) {

		// If any step for a collection throws IOException, that collection is logged and left out,
		// so the result can be shorter than the input.
		List<XmlTypeElement> xTypes = new ArrayList<XmlTypeElement>();
		for (IDevicesCollection devicesCollection : typeCollection) {
			XmlTypeElement xType = new XmlTypeElement();
			try {
				xType.setFilepath(devicesCollection.getFile().getAbsolutePath());

				// In devCat[0] there is a collection of all devices that will have running state
				// In devCat[1] there is a collection of all devices that will have stopped state
				List<Map<String, Map<String, Map<String, List<ISimulatorDevice>>>>> devCat = new ArrayList<Map<String, Map<String, Map<String, List<ISimulatorDevice>>>>>();
				// Below each state index, devices are nested by netmask, then read community, then
				// write community. Every leaf list therefore shares those three values and can be
				// written as one block.
				devCat.add(new HashMap<String, Map<String, Map<String, List<ISimulatorDevice>>>>());
				devCat.add(new HashMap<String, Map<String, Map<String, List<ISimulatorDevice>>>>());

				buildDevicesCollection(devicesCollection, devCat);

				for(int i = 0; i < 2; i++){
					for (String netmask : devCat.get(i).keySet()) {
						for (String community : devCat.get(i).get(netmask).keySet()) {
							for (String writeCommunity : devCat.get(i).get(netmask).get(community).keySet()) {
								// Each leaf group becomes its own set of XmlDeviceElements.
								// Everything under index 1 is written as stopped, whatever its
								// exact agent state.
								xType.addAllDevices(toXmlArray(devCat.get(i).get(netmask).get(community).get(writeCommunity), netmask, 
										i > 0 ? DeviceState.stopped : DeviceState.running, community, writeCommunity));
							}
						}
					}
				}

				// When there is no running device, including when the collection is empty, the
				// whole type is marked stopped.
				if(devCat.get(0).size() == 0) {
					xType.setState("stopped");
				}

				xTypes.add(xType);
			} catch (IOException e) {
				logger.error("File does not exist: " + devicesCollection.getFile().getAbsolutePath());
			}
		}

		return xTypes;
	}

	private static void buildDevicesCollection(
			final IDevicesCollection devicesCollection,
			final List<Map<String, Map<String, Map<String, List<ISimulatorDevice>>>>> devCat) {
		for (ISimulatorDevice device : devicesCollection.getDevices()) {
			String nKey = device.getNetmask();
			int i = device.getAgentState() == BaseAgent.STATE_RUNNING ? 0 : 1;

			if(!devCat.get(i).containsKey(nKey))	devCat.get(i).put(nKey, new HashMap<String, Map<String, List<ISimulatorDevice>>>());

			// Default communities are keyed by the empty string. All default-community devices
			// therefore fall into one group, and toXmlArray later writes no community attribute
			// for them.
			String community = (device.isDefaultCommunity()?"":device.getCommunity());

			if(!devCat.get(i).get(nKey).containsKey(community)) devCat.get(i).get(nKey).put(community, new HashMap<String, List<ISimulatorDevice>>());

			String writeCommunity = (device.isDefaultWriteCommunity()?"":device.getWriteCommunity());

			if(!devCat.get(i).get(nKey).get(community).containsKey(writeCommunity)) devCat.get(i).get(nKey).get(community).put(writeCommunity, new ArrayList<ISimulatorDevice>());

			devCat.get(i).get(nKey).get(community).get(writeCommunity).add(device); 
		}
	}

	/**
	 * Measures the largest filled rectangle whose top-left corner is the cell at IP row sIp and
	 * port column sPort, and returns it as an inclusive SetInfo with its cell count. The caller
	 * only passes enabled cells, so row 0 always gets a width of at least 1.
	 */
	private static SetInfo getMaxSet(final int sPort, final int sIp,
			final SetElement[][] collection) {
		SetInfo set = new SetInfo(sPort, sIp, sPort, sIp);
		int tPorts = sPort;

		final int[] rowsWidth = new int[collection.length - sIp];
		int tIps = sIp;

		// Rows are scanned downward only while the start column is filled from sIp to the current
		// row. The first gap ends the scan, so tIps - sIp is the number of contiguous rows
		// measured.
		for (; tIps < collection.length; tIps++) {
			if (!check(sPort, sIp, sPort, tIps, collection)) {
				break;
			}
			// In each such row the width grows to the right until a missing or disabled cell.
			// rowsWidth keeps the last width reached.
			for (tPorts = sPort; tPorts < collection[tIps].length; tPorts++) {
				if (!check(sPort, tIps, tPorts, tIps, collection)) {
					break;
				}
				rowsWidth[tIps - sIp] = tPorts - sPort + 1;
			}
		}

		int maxIpRange = 0;
		int maxPortRange = rowsWidth[0];
		int maxPerformace = rowsWidth[0];
		int tPerformance = rowsWidth[0];
		// Keeps a running minimum width and the best area (rows times minimum width); with <=,
		// ties favour taller rectangles. Example: widths [3,2,2] give areas 3, 4 and 6, so the
		// result is 3 rows by 2 ports.
		for (int i = 1; i < tIps-sIp; i++) {
			if (rowsWidth[i] <= tPerformance) {
				tPerformance = rowsWidth[i];
			}
			if (maxPerformace <= (i + 1) * tPerformance) {
				maxPerformace = (i + 1) * tPerformance;
				maxIpRange = i;
				maxPortRange = tPerformance;
			}
		}
		// Ranges are inclusive, so one is subtracted from the width; maxIpRange is already an
		// offset from the first row.
		set.setPortMax(set.getPortMin() + maxPortRange -1);
		set.setIpMax(set.getIpMin() + maxIpRange);

		set.setItemCount((set.getPortMax() - set.getPortMin() + 1)
				* (set.getIpMax() - set.getIpMin() + 1));

		return set;
	}

	/**
	 * Returns false if any cell in the inclusive rectangle is null or not enabled. x indexes port
	 * columns and y indexes IP rows.
	 */
	private static boolean check(final int minX, final int minY,
			final int maxX, final int maxY, final SetElement[][] collection) {
		boolean result = true;
		for (int i = minY; i <= maxY; i++) {
			for (int j = minX; j <= maxX; j++) {
				if (collection[i][j] == null || !collection[i][j].isEnabled()) {
					result = false;
				}
			}
		}
		return result;
	}

	/**
	 * A single IP row yields one address. Otherwise the result is "first-last", built from the
	 * values at the rectangle's two end indices.
	 */
	private static String getIpRange(final SetInfo fSet, final IDeviceUnified ips) {
		String out;
		if (fSet.getIpMin() == fSet.getIpMax()) {
			out = (String) ips.getObject(fSet.getIpMin());
		} else {
			out = ips.getObject(fSet.getIpMin()) + "-";
			out += ips.getObject(fSet.getIpMax());
		}
		return out;
	}

	private static String getPortRange(final SetInfo fSet,
			final IDeviceUnified ports) {
		String out;
		if (fSet.getPortMin() == fSet.getPortMax()) {
			// For a single port the value is cast to Long; the range branch relies only on string
			// concatenation.
			out = Long.toString((Long)ports.getObject(fSet.getPortMin()));
		} else {
			out = ports.getObject(fSet.getPortMin()) + "-";
			out += ports.getObject(fSet.getPortMax());
		}
		return out;
	}

	/**
	 * Compresses one group of devices that share state, netmask and communities into
	 * XmlDeviceElements, each holding comma-separated IP and port ranges.
	 */
	private static List<XmlDeviceElement> toXmlArray(
			final List<ISimulatorDevice> devices, final String netmask, 
			final DeviceState state, final String community, 
			final String writeCommunity) {

		List<XmlDeviceElement> xDevices = new ArrayList<XmlDeviceElement>();

		IDeviceUnified ips = new IpDeviceUnified(devices);
		IDeviceUnified ports = new PortDeviceUnified(devices);

		int ipsCount = ips.getValuesCount();
		int portsCount = ports.getValuesCount();

		// Rows are IP indices and columns are port indices. A cell is filled only where a device
		// with that IP and port exists, so the grid can be sparse.
		SetElement[][] mainSet = new SetElement[ipsCount][portsCount];

		ArrayList<Subset> subsets = new ArrayList<Subset>();
		int elementsLeft = 0;

		for (ISimulatorDevice dev : devices) {

			int n1 = ips.getHash(dev.getIpAddress());
			int m1 = ports.getHash(dev.getPort());
			
			mainSet[n1][m1] = new SetElement(n1, m1);
			elementsLeft++;
		}

		createSubsets(ipsCount, portsCount, mainSet, subsets, elementsLeft);

		// Subset's own ordering decides the order in which ranges are grouped, and so the order of
		// the comma-joined values.
		Collections.sort(subsets);
		
		// Patterns detection
		List<Pair<String>> groupDev = groupDevices(ips, ports, subsets);

		mergeDuplicates(groupDev);

		for (Pair<String> tDev : groupDev) {
			if (tDev.getV1() != null && tDev.getV2() != null) {
				XmlDeviceElement xDevice = new XmlDeviceElement();

				xDevice.setNetmask(netmask);
				xDevice.setState(state);
				xDevice.setIp(tDev.getV1());
				xDevice.setPort(tDev.getV2());
				// An empty string marks a default community from buildDevicesCollection, so no
				// attribute is set for it.
				if(community != null && !community.isEmpty()) xDevice.setCommunity(community);
				if(writeCommunity != null && !writeCommunity.isEmpty()) xDevice.setWriteCommunity(writeCommunity);
				xDevices.add(xDevice);
			}
		}
		return xDevices;
	}

	/**
	 * Greedy cover. Each pass tries every enabled cell as a top-left corner and keeps the
	 * candidate with the most cells; the strict comparison keeps the earliest one in IP-then-port
	 * scan order on ties. The chosen rectangle is recorded as a Subset and attached to each cell
	 * it covers. The counter drops by the rectangle's area, and the loop runs until it reaches
	 * zero.
	 */
	private static void createSubsets(final int ipsCount, final int portsCount, final SetElement[][] mainSet, final List<Subset> subsets,
			final int elementsLeft) {
		int elementsToProcess = elementsLeft;

		while (elementsToProcess > 0) {
			SetInfo set = new SetInfo(0, 0, 0, 0);
			for (int i = 0; i < ipsCount; i++) {
				for (int j = 0; j < portsCount; j++) {
					if (mainSet[i][j] != null && mainSet[i][j].isEnabled()) {
						SetInfo currSet = getMaxSet(j, i, mainSet);
						if (set.getItemCount() < currSet.getItemCount()) {
							set = currSet;
						}
					}
				}
			}
			Subset subset = new Subset();
			subsets.add(subset);
			subset.setParam(set);
			for (int j = set.getIpMin(); j <= set.getIpMax(); j++) {
				for (int i = set.getPortMin(); i <= set.getPortMax(); i++) {
					mainSet[j][i].setSubset(subset);
					elementsToProcess--;
				}
			}
		}
	}

	/**
	 * Joins the IP strings of pairs whose port strings are equal.
	 */
	private static void mergeDuplicates(final List<Pair<String>> groupDev) {
		for (int elPos = 0; elPos < groupDev.size(); elPos++) {
			for (int elJoin = elPos + 1; elJoin < groupDev.size(); elJoin++) {
				if (groupDev.get(elPos).getV2()
						.compareTo(groupDev.get(elJoin).getV2()) == 0) {
					groupDev.get(elPos).setV1(groupDev.get(elPos).getV1() + ','
							+ groupDev.get(elJoin).getV1());
					groupDev.remove(elJoin);
					// remove shifts the next pair into this index, so stepping back re-examines it
					// instead of skipping it.
					elJoin--;
				}
			}
		}
	}

	private static List<Pair<String>> groupDevices(final IDeviceUnified ips,
			final IDeviceUnified ports, final List<Subset> subsets) {
		List<Pair<String>> groupDev = new ArrayList<Pair<String>>();
		for (Subset subset : subsets) {
			SetInfo fSet = subset.getParam();

			String sIp = getIpRange(fSet, ips);
			String sPorts = getPortRange(fSet, ports);

			boolean attached = false;

			for (Pair<String> it : groupDev) {
				if (it.getV1().compareTo(sIp) == 0) {
					it.setV2(it.getV2() + ',' + sPorts);
					attached = true;
					break;
				}
			}
			if (!attached) {
				groupDev.add(new Pair<String>(sIp, sPorts));
			}
		}
		return groupDev;
	}
}
