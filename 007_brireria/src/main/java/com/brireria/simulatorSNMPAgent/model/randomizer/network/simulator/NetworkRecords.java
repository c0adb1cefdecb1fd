/*
 * Keeps simulated networks as address and mask pairs in one flat list, with the address at index
 * 2k and the mask at 2k+1; ipCount counts pairs. The constructor adds the agent's own network as
 * record 0. rmIP never removes that record, and getIP and getMask return it for any out-of-range
 * index. addIP accepts the mask either as a dotted quad or as a prefix length, and logs bad input
 * instead of throwing.
 */
package com.brireria.simulatorSNMPAgent.model.randomizer.network.simulator;

import com.brireria.simulatorSNMP.customTypes.IPv4;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.snmp4j.smi.IpAddress;

/**
 * Implementation of <code>INetworkRecords</code>
 * 
 *
 */
public class NetworkRecords implements INetworkRecords {
    /**
     * Octets in a mask, bits in a mask and bits per octet, used to turn a prefix length into
     * dotted form.
     */
    private static final int NETMASK_PARTS = 4;
    private static final int NETMASK_LENGTH = 32;
    private static final int NETMASK_PART_LENGTH = 8;
    private Logger logger = Logger.getLogger(NetworkRecords.class);
    private int ipCount = 0;
    /**
     * Both halves of a record are stored here, so the list length stays twice ipCount.
     */
    private List<IpAddress> ips = new ArrayList<IpAddress>();

    /**
     * @param agentNet
     */
    public NetworkRecords(String agentNet) {
        addIP(agentNet);
    }

    @Override
    public final void addIP(String data) {
        String[] t = data.split("/");
        try {
            if (t.length < 2) {
                throw new IllegalArgumentException("Expecting: ip_addr/net_mask\n");
            }
            IPv4 address = new IPv4(t[0]);

            String[] netmask = t[1].split("\\.");
            if (netmask.length != NETMASK_PARTS) {
                int net = Integer.parseInt(t[1]);
                int[] adr = { 0, 0, 0, 0 };
                for (int i = 0; i < NETMASK_LENGTH; i++) {
                    adr[i / NETMASK_PART_LENGTH] <<= 1;
                    if (net-- > 0) {
                        adr[i / NETMASK_PART_LENGTH] |= 1;
                    }
                }
                // The dotted result replaces the prefix text, so both input forms are stored the
                // same way.
                t[1] = "";
                for (int i = 0; i < NETMASK_PARTS; i++) {
                    t[1] += (i > 0 ? "." : "")
                            + Integer.toString(adr[i]);
                }
            }
            ips.add(new IpAddress(address.toString()));
            ips.add(new IpAddress(t[1]));
            ipCount++;

            logger.debug("IP Addres :" + address.toString() + ", was added.");
        } catch (Exception exp) {
            logger.error(exp.getMessage(), exp);
        }
    }

    @Override
    public void rmIP(String ip) {
        for (int i = 1; i < ipCount; i++) {
            if (ips.get(i * 2).toString().startsWith(ip)) {
                // The mask is removed before the address, so index 2i still points at that
                // record's address.
                ips.remove(2 * i + 1);
                ips.remove(2 * i);
                ipCount--;
                // the next record moved into slot i
                i--;
                logger.debug("Addres " + ip + " was removed.");
            }
        }
    }

    @Override
    public String getIPList() {
        String t = "";
        for (int i = 0; i < ipCount; i++) {
            // Builds "ip/mask" entries joined by ", ", with no trailing separator; with no records
            // the result is empty.
            t += (i > 0 ? ", " : "") + getIP(i).toString() + "/"
                    + getMask(i).toString();
        }
        return t;
    }

    @Override
    public void detail() {
        logger.debug("ID\tIP\tNet Mask");
        for (int i = 0; i < ipCount; i++) {
            // Logs the table at debug level only, so nothing appears unless debug logging is on.
            logger.debug(i + "\t" + ips.get(2 * i) + "\t" + ips.get(2 * i + 1));
        }
    }

    @Override
    public IpAddress getMask(int i) {
        if (i < 0 || i >= ipCount) {
            return ips.get(1);
        }
        return ips.get(2 * i + 1);
    }

    @Override
    public IpAddress getIP(int i) {
        if (i < 0 || i >= ipCount) {
            return ips.get(0);
        }
        return ips.get(2 * i);
    }

    @Override
    public int getIpCount() {
        return ipCount;
    }
}
