/*
 * Makes sure an IP address is present on the host, adding it as a virtual address through OS tools
 * when it is not, and removes such addresses later. State is static and shared across instances: a
 * cache of local addresses, the creation mode read from the simulator configuration, a counter for
 * vlan_up, and the netsh keyword chosen by getSystem. Each constructor checks the cache and, if
 * needed, calls createVirtualInterface, which runs netsh on Windows or the vlan_up script on Linux
 * and Solaris. On Windows every created address is appended to a file that cleanVirtualInterfaces
 * reads back to delete them; on Linux and Solaris a vlan_down script handles removal.
 */
package com.brireria.simulatorSNMP.tools.inetManager;

import com.brireria.simulatorSNMP.tools.config.SimulatorConfiguration;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class for managing network interfaces
 */
public class NetInterfaceManager implements INetworkInterfaceManager {
    private static final int MASK = 255;
    private static final int ADDRESS_PART_LENGTH = 4;
    private static final int NETMASK_LENGTH = 32;
    /**
     * Matches a dotted four-part mask; any other string is treated as a prefix length by
     * convertCidrSubnetToDecimal.
     */
    private static final String IP_ADDRESS_PATTERN =
            "(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})";
    /** Constant for Windows as operating system */
    public static final int WINDOWS = 1;
    /** Constant for MAC Os X as operating system */
    public static final int MAC = 2;
    /** Constant for Linux based OS(Ubuntu, Debian ...) */
    public static final int LINUX = 3;
    /** Constant for SunSolaris */
    public static final int SOLARIS = 4;

    private static Logger logger = LogManager.getLogger(NetInterfaceManager.class);

    /**
     * used for numbering interfaces, incremented before each vlan_up call
     */
    private static int count = 1;
    /**
     * Holds the literal address strings of local interfaces, so membership is an exact string
     * match against the requested address.
     */
    private static Set<String> addressCache;
    private static final Object LOCK = new Object();
    /**
     * This and the configuration field below are fetched once, when the class loads.
     */
    private static final String SIMULATOR_HOME =
            SimulatorConfiguration.getConfiguration().getApplicationRoot();
    private static final String INTERFACES_FILE = "created_interfaces.txt";
    /** IP part on WinXP and Windows Server 2003 */
    private static final String NETSH_WINXP_IP_PART = "ip";
    /** IP part on other versions of Windows */
    private static final String NETSH_WIN7_IP_PART = "ipv4";
    /**
     * Stays null until getSystem runs on Windows; the netsh commands rely on getSystem having been
     * called first, which both createVirtualInterface and cleanVirtualInterfaces do.
     */
    private static String netshWinIpPart;
    /**
     * Overwritten by each constructor and read by cleanVirtualInterfaces; while no instance has
     * been built it stays null, so cleanup does nothing.
     */
    private static InterfaceCreationMode interfacesCreationMode;
    private static SimulatorConfiguration configuration =
            SimulatorConfiguration.getConfiguration();

    public NetInterfaceManager(String address, String netmask) {
        // The first construction fills the cache from the live interfaces; later instances reuse
        // it, which is why createVirtualInterface adds each new address itself. Devices are built
        // in parallel threads, so the cache is checked and filled under the same lock that
        // createVirtualInterface and resetAddressCache hold.
        synchronized (LOCK) {
            if (addressCache == null) {
                addressCache = new HashSet<String>();
                resetAddressCache();
            }

            interfacesCreationMode = InterfaceCreationMode.createInterfaceCreationMode(
                    configuration.getApplicationInterfacePolicy());
            // An address already on the host is left alone; the boolean result of creation is not used
            // here, so a failure shows only in the log.
            if (!checkInterface(address)) {
                String device = configuration.getApplicationDevice();
                createVirtualInterface(device, address, netmask);
            }
        }
    }

    /** Refills the cache with the addresses of all network interfaces */
    public static void resetAddressCache() {
        synchronized (LOCK) {
            if (addressCache != null) {
                addressCache.clear();
            } else {
                addressCache = new HashSet<String>();
            }
            Enumeration<NetworkInterface> interfaces = null;
            try {
                interfaces = NetworkInterface.getNetworkInterfaces();
            } catch (SocketException e) {
                logger.error(e.getMessage(), e);
            }
            if (interfaces != null) {
                while (interfaces.hasMoreElements()) {
                    Enumeration<InetAddress> addresses =
                            interfaces.nextElement().getInetAddresses();
                    while (addresses.hasMoreElements()) {
                        addressCache.add(addresses.nextElement().toString().split("/")[1]);
                    }
                }

            }
        }
    }

    /**
     * Method checks if interface with specified address already created
     *
     * @param address
     * @return true if interface exists
     */
    private Boolean checkInterface(String address) {
        boolean check = false;
        if (addressCache != null && addressCache.contains(address)) {
            check = true;
        }
        return check;
    }

    /**
     * Method creates virtual interface with specified parameters
     * @param dev - NIC to connect
     * @param ip
     * @param mask - subnet mask for CIDR or full mask notation acceptable as input
     */
    private Boolean createVirtualInterface(String dev, String ip, String mask) {

        int returnCode = -1;
        // Serialises creation across threads, so the counter, the record file and the cache are
        // updated one call at a time.
        synchronized (LOCK) {
            logger.info("createVirtualInterface start, creationMode=" + interfacesCreationMode
                    + " , OS=" + getSystem());
            // In NoCreation mode nothing runs and the method returns false, because the return
            // code stays -1; the same holds on MAC or an unrecognised OS, which match no case.
            if (interfacesCreationMode != InterfaceCreationMode.NoCreation) {
                try {
                    switch (getSystem()) {
                        case WINDOWS:
                            mask = convertCidrSubnetToDecimal(mask);
                            logger.info("netsh Interface " + netshWinIpPart + " add address "
                                    + dev + " " + ip + " " + mask);
                            returnCode = runExternalTool(new String[] {"netsh", "interface",
                                    netshWinIpPart, "add", "address", dev, ip, mask });
                            // if creation was successful then saving it to file
                            // for next deletion
                            if (returnCode == 0) {
                                // Opened in append mode, so records from earlier runs stay until
                                // cleanVirtualInterfacesWindows rewrites the file; each line has
                                // the form dev##ip##mask.
                                PrintWriter out = new PrintWriter(new BufferedWriter(
                                        new FileWriter(SIMULATOR_HOME + "/conf/"
                                                + INTERFACES_FILE, true)));
                                out.println(dev + "##" + ip + "##" + mask);
                                out.close();

                            }
                            break;
                        case LINUX:
                        case SOLARIS:
                            String applicationConfiguration =
                                    configuration.getApplicationConfDirectory();
                            logger.info(applicationConfiguration + "/vlan_up " + dev + " "
                                    + count + " " + ip + "/" + mask);

                            // The command line is built before runExternalTool increments count,
                            // so the first address gets index 1 and the next gets 2; the mask is
                            // passed as given, without conversion.
                            returnCode = runExternalTool(new String[] {
                                    applicationConfiguration + "/vlan_up", dev, count + "", ip,
                                    mask }, true);

                            break;
                    }
                } catch (IOException e) {
                    logger.error(e.getMessage(), e);
                } catch (InterruptedException e) {
                    logger.error(e.getMessage(), e);
                }

                // Only successful creations enter the cache, which lets a later constructor for
                // the same address skip creation.
                if (returnCode == 0 && addressCache != null) {
                    addressCache.add(ip);
                }

            }
            logger.info("createVirtualInterface finished");
            return returnCode == 0;
        }
    }
    /**
     * Function executes console command
     *
     * @param cmd command to execute
     * @return exit code
     * @throws IOException in case of IO flow error occurs
     * @throws InterruptedException if the current thread is interrupted by
     *           another thread while it is waiting, then the wait is ended and
     *           an InterruptedException is thrown.
     */

    private static int runExternalTool(String[] cmd) throws IOException,
            InterruptedException {
        return runExternalTool(cmd, false);
    }

    private static int runExternalTool(String[] cmd, boolean increaseCounter)
            throws IOException, InterruptedException {
        if (increaseCounter)
            count++;
        Process process = Runtime.getRuntime().exec(cmd);
        // Blocks until the tool exits; its output is not read while it runs.
        int returnCode = process.waitFor();
        logger.info("External tool exited with code " + returnCode);
        if (returnCode != 0) {
            // stderr is read only on failure, after the process has ended.
            logger.error(convertStreamToString(process.getErrorStream()));
        }
        // Once the tool has exited, its streams are closed and the process destroyed whether it
        // succeeded or not.
        process.getErrorStream().close();

        process.getInputStream().close();

        process.getOutputStream().close();
        process.destroy();

        return returnCode;
    }

    /**
     * Function convert InputStream to String
     *
     * @param is
     * @return InputStream as String
     */

    private static String convertStreamToString(InputStream is) {
        try {
            // The \A delimiter makes next return the whole remaining stream as one token; an empty
            // stream throws NoSuchElementException, which is mapped to an empty string.
            return new Scanner(is).useDelimiter("\\A").next();
        } catch (NoSuchElementException e) {
            return "";
        }
    }


    public static int getSystem() {
        // The checks run in order and match substrings of the lowercased name, so any name
        // containing win counts as Windows before mac or nux are tried; 0 means nothing matched.
        String os = System.getProperty("os.name").toLowerCase();
        logger.debug("OS: " + os);
        if (os.indexOf("win") >= 0) {
            // The netsh keyword is picked once: ip for names containing xp or 2003, ipv4
            // otherwise.
            if (netshWinIpPart == null) {
                if (os.indexOf("xp") >= 0 || os.indexOf("2003") > 0) {
                    netshWinIpPart = NETSH_WINXP_IP_PART;
                } else {
                    netshWinIpPart = NETSH_WIN7_IP_PART;
                }
            }

            return WINDOWS;
        } else if (os.indexOf("mac") >= 0) {
            return MAC;
        } else if (os.indexOf("nix") >= 0 || os.indexOf("nux") >= 0) {
            return LINUX;
        } else if (os.indexOf("sunos") >= 0) {
            return SOLARIS;
        }

        return 0;
    }

    public static String convertCidrSubnetToDecimal(String cidr) {
        String result = cidr;
        // A string already in dotted form is returned as is.
        if (!cidr.matches(IP_ADDRESS_PATTERN)) {
            try {
                int cidrNum = Integer.parseInt(cidr);
                int netmask = 0;
                for (int i = 0; i < cidrNum; ++i) {
                    netmask |= 1 << (NETMASK_LENGTH - 1 - i);
                }
                int[] parts = toArray(netmask);
                result = parts[0] + "." + parts[1] + "." + parts[2] + "."
                        + parts[3];
            } catch (NumberFormatException e) {
                logger.error("Invalid mask format: " + cidr + ", using 255.255.255.0");
                result = "255.255.255.0";
            }
        }
        return result;
    }

    public static int[] toArray(int val) {
        int[] ret = new int[ADDRESS_PART_LENGTH];
        for (int j = ADDRESS_PART_LENGTH - 1; j >= 0; j--) {
            // Index 0 takes the highest byte. For 0xFFFFFF00, j=3 shifts by 0 and keeps 0, while
            // j=2, 1 and 0 shift by 8, 16 and 24 and keep 255.
            ret[j] |= (val >>> 8 * (ADDRESS_PART_LENGTH - 1 - j)) & MASK;
        }
        return ret;
    }


    public static void cleanVirtualInterfaces(){
        // Only CreateDelete mode removes addresses; any other mode leaves them on the host.
        if(interfacesCreationMode == InterfaceCreationMode.CreateDelete){
            logger.info("Cleaning virtual interfaces");
            int system = getSystem();
            if(system == LINUX || system == SOLARIS) {
                String applicationConfiguration =
                        configuration.getApplicationConfDirectory();
                try {
                    logger.info("Executing {}/vlan_down", applicationConfiguration);
                    // vlan_down is run with no arguments, and its exit code is only logged.
                    int shellResult = Runtime.getRuntime().exec(applicationConfiguration + "/vlan_down").waitFor();
                    logger.info("Executing {}/vlan_down finished with code {}",
                            applicationConfiguration, shellResult);
                } catch (IOException | InterruptedException e) {
                    String s = "System couldn't clean up interfaces. It is suggested to do one of the following:\n" +
                            "1) run script: " + applicationConfiguration + "/vlan_down\n" +
                            "2) run script: service simulatord stop";
                    logger.error(s, e);
                }
            }else if(system == WINDOWS){
                cleanVirtualInterfacesWindows();
            }
        }
    }

    private static void cleanVirtualInterfacesWindows() {
        BufferedReader reader = null;
        PrintWriter out = null;
        try {
            reader = new BufferedReader(new FileReader(SIMULATOR_HOME
                    + "/conf/" + INTERFACES_FILE));

            String line = reader.readLine();
            Set<String> deleted = new HashSet<String>();
            Set<String> failed = new HashSet<String>();
            while (line != null) {
                try {
                    // A line with fewer than two tokens throws NoSuchElementException; it is
                    // logged and dropped, so it is not written back.
                    parseLine(line, deleted, failed);
                } catch (NoSuchElementException e) {
                    logger.error("Invalid entry in " + SIMULATOR_HOME
                            + "/conf/" + INTERFACES_FILE, e);
                }
                line = reader.readLine();
            }
            // The file is replaced with only the lines whose deletion failed, so successful
            // deletions disappear and failures are retried next time; if reading fails first, the
            // file is left untouched.
            out = new PrintWriter(new BufferedWriter(new FileWriter(SIMULATOR_HOME
                    + "/conf/" + INTERFACES_FILE, false)));
            for (String l : failed) {
                out.println(l);
            }

        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        } catch (InterruptedException e) {
            logger.error(e.getMessage(), e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    logger.error(e.getMessage(), e);
                }
            }
            if (out != null) {
                out.close();
            }
        }
    }

    private static void parseLine(String line, Set<String> deleted,
                                  Set<String> failed) throws IOException, InterruptedException {
        StringTokenizer st = new StringTokenizer(line, "##");
        String iface = st.nextToken();
        String address = st.nextToken();
        // A pair of interface and address already deleted in this pass is skipped, so duplicate
        // records lead to a single netsh call.
        if (!deleted.contains(iface + " " + address)) {
            logger.info("netsh interface " + netshWinIpPart
                    + " delete address " + iface + " addr=" + address);
            int result = runExternalTool(new String[] {
                    "netsh",
                    "interface",
                    netshWinIpPart,
                    "delete",
                    "address",
                    iface,
                    "addr=" + address });
            if (result == 0) {
                deleted.add(iface + " " + address);
            } else {
                // The whole original line is kept so it can be written back unchanged.
                failed.add(line);
            }
        }

    }


}
