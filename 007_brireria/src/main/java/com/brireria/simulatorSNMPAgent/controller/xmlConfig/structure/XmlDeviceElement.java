/*
 * Holds one simulated SNMP device's settings, read from a "device" XML element, and expands
 * combined address and port specifications into separate devices. parseNode builds an instance
 * from the element's parameters and its nested IP elements. getSplitDevices passes the comma- and
 * dash-separated ip and port strings through processAddresses, then yields one instance per
 * address and port in the ranges. getSortedIP and getSortedPort return those same strings
 * reordered ascending, or the raw text if sorting fails.
 */
package com.brireria.simulatorSNMPAgent.controller.xmlConfig.structure;

import com.brireria.simulatorSNMP.customTypes.IPv4;
import com.brireria.simulatorSNMP.rmi.commands.ExecutionStatus;
import com.brireria.simulatorSNMP.rmi.dto.DeviceDTO;
import com.brireria.simulatorSNMP.rmi.types.DeviceState;
import com.brireria.simulatorSNMP.tools.XMLTools;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.cli.MissingArgumentException;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlDeviceElement {
	private static Logger logger = LogManager.getLogger(XmlDeviceElement.class);

	private DeviceState state;
	private String      ip;
	private String      port;
	private String      netmask;
	private String community;
	private String writeCommunity;
	private List<String> ips = new ArrayList<String>();

	public XmlDeviceElement() {
		this.state = DeviceState.running;
		this.ip = "127.0.0.1";
		this.port = "161";
		this.netmask = "24";
		this.community = "";
		this.writeCommunity = "";
	}

	/**
	 * A null ip, netmask, port or state falls back to the same defaults as the no-argument
	 * constructor, but the community strings are stored as given, so a null stays null here.
	 */
	public XmlDeviceElement(String ip, String netmask, String port, DeviceState state, String community, String writeCommunity) {
		this.state = DeviceState.running;
		if (state != null) this.state = state;
		this.ip = "127.0.0.1";
		if (ip != null) this.ip = ip;
		this.port = "161";
		if (port != null) this.port = port;
		this.netmask = "24";
		if (netmask != null) this.netmask = netmask;
		this.community = community;
		this.writeCommunity = writeCommunity;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getIp() {
		return this.ip;
	}

	public void setNetmask(String netmask) {
		this.netmask = netmask;
	}

	public String getNetmask() {
		return this.netmask;
	}

	public void setState(DeviceState state) {
		this.state = state;
	}

	public DeviceState getState() {
		return this.state;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getPort() {
		return this.port;
	}

	public static XmlDeviceElement parseNode(Node node) {
		// Any node that is not a "device" element yields null rather than an exception.
		if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("device")) {
			DeviceState state = null;
			try {
				String stateStr = XMLTools.getParVal("state", node);
				if (stateStr != null && stateStr.length() > 0) {
					// A state string that parseState rejects with IllegalArgumentException is
					// logged below and replaced by running, as is a missing or empty one.
					state = DeviceState.parseState(stateStr);
				} else {
					state = DeviceState.running;
				}
			} catch (IllegalArgumentException e) {
				logger.error(e.getMessage(), e);
				state = DeviceState.running;
			}
			XmlDeviceElement device = new XmlDeviceElement(
				XMLTools.getParVal("ip", node),
				XMLTools.getParVal("netmask", node),
				XMLTools.getParVal("port", node),
				state,
				XMLTools.getParVal("community", node),
				XMLTools.getParVal("writeCommunity", node)
			);
			// getElementsByTagName matches IP elements at any depth under the device, not only
			// direct children.
			NodeList nl = ((Element) node).getElementsByTagName("IP");

			for (int i = 0; i < nl.getLength(); i++) {
				String iIp = XMLTools.getParVal("ip", nl.item(i));
				String iNetmask = XMLTools.getParVal("netmask", nl.item(i));

				if (iIp instanceof String && iNetmask instanceof String) {
					device.addIP(iIp + "/" + iNetmask);
				}
			}

			return device;
		} else {
			return null;
		}
	}

	public static ExecutionStatus processAddresses(String ip, String port,
			List<Pair<IPv4>> parsedIps, List<Pair<Integer>> parsedPorts) {
		ExecutionStatus result = new ExecutionStatus();
		String[] addresses = ip.split(",");

		for(int z=0;z<addresses.length;z++){
			try{
			  String[] t = addresses[z].split("-");
			  IPv4 ipStart = new IPv4(t[0]);
			  IPv4 ipEnd;
			  if(t.length > 1){
			    ipEnd = new IPv4(t[1]);
			  }else{
			    ipEnd = new IPv4(t[0]);
			  }
			  parsedIps.add(new Pair<IPv4>(ipStart,ipEnd));
			}catch(Exception exp){
			  String msg = exp.getMessage();
			  logger.error(msg,exp);
			  result.addMessage("address", "invalid.ip.address");
			  result.setStatus(20);
			  return result;
			}
		}

		String ports[] = port.split(",");
		for (String portEntity : ports) {
			try{
			   String[] t = portEntity.split("-");
			   int portStart = Integer.parseInt(t[0]);
			   int portEnd;
			   if(t.length > 1){
				 portEnd = Integer.parseInt(t[1]);
			   }else{
				 portEnd = Integer.parseInt(t[0]);
			   }
			   parsedPorts.add(new Pair<Integer>(portStart,portEnd));
			}catch(Exception exp){
			   String msg = "Wrong port format";
			   logger.error(msg,exp);
			   result.addMessage("port", "invalid.port");
			   result.setStatus(20);
			   return result;
			}
		}

		return result;
	}

	public static List<XmlDeviceElement> getSplitDevices(XmlDeviceElement combined) throws MissingArgumentException{

		List<Pair<IPv4>> parsedIps = new ArrayList<Pair<IPv4>>();
		List<Pair<Integer>> parsedPorts = new ArrayList<Pair<Integer>>();
		List<XmlDeviceElement> result = new ArrayList<XmlDeviceElement>();
		processAddresses(combined.ip, combined.port, parsedIps, parsedPorts);


		for(Pair<IPv4> ips : parsedIps){
			// Starts from a new IPv4 built from the start's text and stops only once the address
			// passes the range end, so the end address is included.
			for(IPv4 adr = new IPv4(ips.getV1().toString()); !(adr.greaterThan(ips.getV2())); adr = adr.next()){
			  for(Pair<Integer> ports : parsedPorts){
				for(int i=ports.getV1();i<=ports.getV2();i++){
					result.add(new XmlDeviceElement(adr.toString(), combined.netmask, i+"", combined.state, combined.community, combined.writeCommunity
					));
				}
			  }
			}
		}

		return result;
	}

	public void setIPS(List<String> iPS) {
		this.ips = iPS;
	}

	public List<String> getIPS() {
		return this.ips;
	}

	public void addIP(String ip) {
		this.ips.add(ip);
	}

	/**
	 * Reflection supplies IPv4's String constructor to splitAndSort; any exception returns the
	 * unsorted ip text.
	 */
	public String getSortedIP(){
		try{
			return splitAndSort(this.ip, IPv4.class.getConstructor(String.class));
		}catch(Exception e){
			return this.ip;
		}
	}

	public String getSortedPort(){
		try{
			return splitAndSort(this.port, Integer.class.getConstructor(String.class));
		}catch(Exception e){
			return this.port;
		}
	}

	public String getCommunity() {
		return community;
	}

	public void setCommunity(String community) {
		this.community = community;
	}

	public String getWriteCommunity() {
		return writeCommunity;
	}

	public void setWriteCommunity(String writeCommunity) {
		this.writeCommunity = writeCommunity;
	}

	/**
	 * Splits on commas, then on a dash, builds each bound with the constructor, sorts by start
	 * then end, and rejoins, printing a pair with equal ends once, so "20,5-7,1" becomes
	 * "1,5-7,20". Entries the constructor rejects are dropped silently.
	 */
	private <T> String splitAndSort(String source, Constructor<T> constructor){
		List<Pair<T>> toSort = new ArrayList<Pair<T>>();
		String[] listSplited = source.split(",");
		for (String listItem: listSplited) {
			String[] rangeS = listItem.split("-");
			try {
				if (rangeS.length > 1) {
					toSort.add(new Pair<T>(constructor.newInstance(rangeS[0]), constructor.newInstance(rangeS[1])));
				} else if(rangeS.length > 0) {
					T obj = constructor.newInstance(rangeS[0]);
					toSort.add(new Pair<T>(obj, obj));
				}
			} catch (Exception e) {
			}
		}

		Collections.sort(toSort, new Comparator<Pair<T>>() {
			@Override
			public int compare(Pair<T> o1, Pair<T> o2) {
				// Only IPv4 and Integer pairs are ordered; anything else compares equal and keeps
				// its input order, since Collections.sort is stable.
				if (o1.getV1() instanceof IPv4) {
					int r1 = ((IPv4) o1.getV1()).compareTo((IPv4) o2.getV1());
					if (r1 != 0) return r1;
					return ((IPv4) o1.getV2()).compareTo((IPv4) o2.getV2());
				} else if (o1.getV1() instanceof Integer) {
					int r1 = ((Integer) o1.getV1()).compareTo((Integer) o2.getV1());
					if (r1 != 0) return r1;
					return ((Integer) o1.getV2()).compareTo((Integer) o2.getV2());
				} else {
					return 0;
				}
			}
		});

		StringBuilder strBld = new StringBuilder();
		boolean first = true;

		for (Pair<T> pair : toSort) {
			if (!first) {
				strBld.append(',');
			} else {
				first = false;
			}
			if (pair.getV1().equals(pair.getV2())) {
				strBld.append(pair.getV1().toString());
			} else {
				strBld.append(pair.getV1().toString());
				strBld.append('-');
				strBld.append(pair.getV2().toString());
			}
		}

		return strBld.toString();
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj instanceof DeviceDTO) {
			DeviceDTO dto = (DeviceDTO) obj;
			return ip.equals(dto.getAddress()) && port.equals(dto.getPort());
		}
		return super.equals(obj);
	}
}
