package com.brireria.simulatorSNMPAgent.model.randomizer.network.simulator;

import org.snmp4j.smi.IpAddress;

/**
 * Simulator of networks.
 * 
 *
 */
public interface INetworkRecords {

	/**
	 * Adding new IP, everyone with own mask ip/mask
	 * 
	 * @param data
	 *            - ip/mask
	 */
	public void addIP(String data);

	/**
	 * Remove all IPs. that start from this IP
	 * 
	 * @param IP
	 */
	public void rmIP(String IP);

    /**
     * @return all ip and mask, as ip1/mask1, ip2/mask2,..
     */
    public String getIPList();

    /**
     * Kept only for logging; getIPList returns the same data as text.
     */
    @Deprecated
    public void detail();

    /**
     * Retriving mask at the idx positin
     * @param idx
     * @return
     */
    public IpAddress getMask(int idx);

    /**
     * Retriving ip at the idx positin
     * @param idx
     * @return
     */
    public IpAddress getIP(int idx);

    /**
     * @return count of networks
     */
    public int getIpCount();
}
