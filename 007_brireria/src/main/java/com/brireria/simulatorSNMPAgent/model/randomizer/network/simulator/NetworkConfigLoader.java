/*
 * Loads named groups of IP strings from network.conf.xml once, on the first getInstance call, into
 * a map from group key to list, and serves them by key. getIPSPermutated builds a merged list for
 * an address and port. It looks up the exact key first, then keys with '*' in place of the port or
 * of runs of octets. Lists are layered by position: each later lookup adds only entries at indices
 * not yet filled, so more specific keys win slot by slot. A load failure leaves the map empty for
 * the life of the singleton.
 */
package com.brireria.simulatorSNMPAgent.model.randomizer.network.simulator;

import com.brireria.simulatorSNMP.tools.FileTools;
import com.brireria.simulatorSNMP.tools.XMLTools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.cli.MissingArgumentException;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 
 * Retrieves network lists from network.conf.xml
 */
public final class NetworkConfigLoader {
    public static final char PORT_SIGN = ':';
    public static final char NET_MASK_SIGN = '/';
    /**
     * Number of dots in a dotted IPv4 address; IP_PARTS is the octet count, 4.
     */
    public static final int IP_SPLITTERS = 3;
    public static final int IP_PARTS = IP_SPLITTERS + 1;
    public static final String NET_CONF_PATH = "network.conf.xml";

    private static Logger logger = Logger.getLogger(NetworkConfigLoader.class);
    private static NetworkConfigLoader instance;

    /**
     * Maps each group key to its IP strings and is filled only by the constructor. getIPS returns
     * the stored list object itself, not a copy.
     */
    private Map<String, List<String>> lists = new HashMap<String, List<String>>();

    /**
     * @return <code>NetworkConfigLoader</code>
     * @see NetworkConfigLoader
     */
    public static synchronized NetworkConfigLoader getInstance() {
        // True while instance is still null. The method is synchronized, so concurrent first calls
        // build only one loader.
        if (!(instance instanceof NetworkConfigLoader)) {
            instance = new NetworkConfigLoader();
            logger.info("Creating NCL instance");
        }
        logger.debug("Return NCL instance");
        return instance;
    }

    /**
     * load all network from network.conf.xml
     */
    private NetworkConfigLoader() {
        try {
            logger.debug("Loading interfaces data.");
            File confFile = FileTools.getFile(NET_CONF_PATH);

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Entities are configured before newDocumentBuilder, because a builder takes the
            // factory settings current when it is created. This turns off external general and
            // parameter entities and entity reference expansion.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(confFile);
            doc.getDocumentElement().normalize();

            // Each group element supplies one key, read by XMLTools.getParVal, and the text of its
            // ip elements.
            NodeList nl = doc.getElementsByTagName("group");
            for (int i = 0; i < nl.getLength(); i++) {
                Node net = nl.item(i);
                String key = XMLTools.getParVal("key", net);
                // When two groups share a key, the first in document order is kept and later ones
                // are ignored.
                if (!lists.containsKey(key)) {
                    // getElementsByTagName searches all descendants, so ip elements nested deeper
                    // inside a group are collected too, in document order.
                    NodeList ips = ((Element) net).getElementsByTagName("ip");
                    ArrayList<String> ipList = new ArrayList<String>();
                    for (int j = 0; j < ips.getLength(); j++) {
                        ipList.add(ips.item(j).getTextContent());
                    }
                    lists.put(key, ipList);
                }
            }

        } catch (IOException e) {
            // These errors arise before the loop runs and are only logged. The loader still gets
            // built with an empty map, every lookup then returns an empty list, and loading is
            // never retried.
            logger.error("IO error: " + e.getMessage());
        } catch (SAXException e) {
            logger.error("Parsing exception: " + e.getMessage());
        } catch (ParserConfigurationException e) {
            logger.error("Parser configuration problem: " + e.getMessage());
        }
    }

    /**
     * 
     * @param key
     *            is String contain IP&amp;port, wildcard notation and port
     * @return List&lt;String&gt; that correspond to the key
     */
    public List<String> getIPS(String key) {
        logger.debug("IP Modifier for key:" + key);
        // An unknown key yields a new empty list, never null.
        if (lists.containsKey(key)) {
            return lists.get(key);
        }
        return new ArrayList<String>();
    }

    /**
     * 
     * @param ip
     *            - key from the external sources
     * @param port
     *            - key from the external sources
     * @see NetworkConfigLoader#IP_SPLITTERS
     * @return List&lt;String&gt; IPs for entered key and wildcard IPs
     *         corresponding entered ip&amp;port
     * @throws MissingArgumentException
     */
    public List<String> getIPSPermutated(String ip, String port)
            throws MissingArgumentException {

        ArrayList<String> res = new ArrayList<String>();
        // The address must have at least four dot-separated parts; with fewer, the octet indexing
        // below throws ArrayIndexOutOfBoundsException.
        String[] ips = ip.split("\\.");

        // getting ip for [ip]:[port] and [ip]:*
        res.addAll(fromIdx(getIPS(ip + PORT_SIGN + port), res.size()));
        res.addAll(fromIdx(getIPS(ip + PORT_SIGN + '*'), res.size()));

        for (int i = IP_SPLITTERS; i >= 0; i--) {// permutate '*' on border of
                                                 // the *IP*:p
            for (int j = IP_SPLITTERS - i; j >= 0; j--) {
                StringBuilder bld = new StringBuilder();
                for (int pr = 0; pr < i; pr++) {
                    bld.append(ips[pr]);
                    bld.append('.');
                }
                bld.append('*');
                // Starts at octet 4 - j, so the last j octets follow the '*', each preceded by a
                // dot.
                for (int pt = (IP_PARTS) - j; pt < IP_PARTS; pt++) {
                    bld.append('.');
                    bld.append(ips[pt]);
                }

                // Add lists
                for (int iPort = 0; iPort < 2; iPort++) { // 0- port 1-*
                    // Each pattern is tried with the given port first, then with '*'. That makes
                    // 22 key lookups in all, counting the two exact-address keys.
                    res.addAll(fromIdx(getIPS(bld.toString() + PORT_SIGN + (iPort < 1 ? port : "*")),
                            res.size()));
                }
            }
        }
        // Result positions follow lookup order, so index 0 comes from the most specific key that
        // has any entry.
        return res;
    }

    /**
     * minor method
     * 
     * @param collection
     * @param startIdx
     * @return <code>List</code> which contains member of input <code>List</code>
     *         for the idx beginning
     */
    private List<String> fromIdx(List<String> collection, int startIdx) {
        List<String> res = new ArrayList<String>();
        try {
            // A start index at or past the list's end contributes nothing. Otherwise a copy of the
            // tail is returned, leaving the stored list unchanged.
            if (startIdx < collection.size()) {
                res.addAll(collection.subList(startIdx, collection.size()));
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return res;
    }
}
