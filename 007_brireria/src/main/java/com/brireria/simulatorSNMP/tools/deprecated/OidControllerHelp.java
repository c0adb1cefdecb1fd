/*
 * Supplies console help text for two command modes. A level of 2 gives the device-mode commands,
 * which act on devices of the selected type. Any other level gives the type-mode commands, which
 * manage device types and select one. The text is built from tab-indented, newline-separated
 * lines, ready to print as is.
 */
package com.brireria.simulatorSNMP.tools.deprecated;

@Deprecated
public final class OidControllerHelp {

    private OidControllerHelp() {
    }

    //get string from help
    @Deprecated
    public static String help(int level) {
        String t = "";
        switch (level) {
            // Device mode: BACK leads back to type mode, and ADD takes IP, mask and port ranges.
            case 2:
                // This text ends with a newline, but the default text does not, so callers
                // printing both see different trailing spacing.
                t = "	END        - Shutdown server. All device instances will be shut down\n"
                        + "	EXIT       - Disconnect console from server\n"
                        + "	SHOW       - Display the list of devices of current device type with details\n"
                        + "	BACK       - Back to type mode\n"
                        + "	STARTALL   - Start simulation of all current device types\n"
                        + "	STOPALL    - Stop simulation of all current device types\n"
                        + "	START <ID> - Start simulation of device identified by <ID>\n"
                        + "	STOP <ID>  - Stop simulation of device identified by <ID>\n"
                        + "	RM <ID>    - Remove device identified by <ID>\n"
                        + "	ADD <IP RANGE> <NET MASK> <PORT RANGE>\n"
                        + "	           - Add new device without starting it\n"
                        + "	             <IP RANGE> - single IP address or range of IP addresses\n"
                        + "	             <NET MASK> - network mask in IPv4 representation or mask length\n"
                        + "	             <PORT RANGE> - single port or port range (port range will be applied for each specified IP address)\n"
                        + "	             e.g.:\n"
                        + "	               ADD 192.168.1.100-192.168.1.104 24 135-136\n"
                        + "	             To start simulation of this device(s), issue command START <ID> or STARTALL\n";
                break;
            // Every level other than 2, including 0, 1 and negatives, falls through to the
            // type-mode text.
            default:
                // Type mode: SELECT moves into device mode, and ADD loads a device type from a
                // file.
                t = "	END           - Server shutdown. All device instances will also be shut down.\n"
                        + "	EXIT          - Disconnect console from server.\n"
                        + "	SELECT <ID>   - Select device type identified by <ID> and go to device mode\n"
                        + "	SHOW DEVICES  - Display the list of all the devices in the system\n"
                        + "	SHOW TYPES    - Display the list of all the device types in the system\n"
                        + "	STARTALL      - Start simulation of all devices of each type\n"
                        + "	STOPALL       - Stop simulation of all devices of each type\n"
                        + "	RM <ID>       - Remove device type identified by <ID>. All devices of selected type will be removed.\n"
                        + "	ADD <FILEPATH>- Add new device type using <FILE> file.\n"
                        + "	                To start simulation, go to device mode (using SELECT command) and add device (using ADD command)";
        }
        // Never null, because both branches assign a literal.
        return t;
    }
}
