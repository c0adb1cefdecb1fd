/*
 * Formats console help text and device-type listings for output. getHelpTable measures the syntax
 * column of the three command tables, caps it, and renders each row through getFormatedHelpRow,
 * which breaks descriptions at periods into aligned lines. printType, printTypeSummary and
 * printAvailableDevices write straight to an OutputPrinter: a per-device table sorted by address
 * and port, one line of device counts per state, and a list of type file paths. All members are
 * static and the class cannot be instantiated.
 */
package com.brireria.simulatorSNMP.rmi.client.help;

import com.brireria.simulatorSNMP.rmi.client.console.parser.OutputPrinter;
import com.brireria.simulatorSNMP.rmi.dto.DeviceDTO;
import com.brireria.simulatorSNMP.rmi.dto.TypeDTO;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Prints commands help.
 */
public final class HelpPrinter {

	/**
	 * Indices into the six-slot counter array in printTypeSummary; they must stay distinct and
	 * within 0 to 5.
	 */
	private static final int SUMMARY_INITIALIZED = 0;
	private static final int SUMMARY_READY = 1;
	private static final int SUMMARY_FINISHED = 2;
	private static final int SUMMARY_RUNNING = 3;
	private static final int SUMMARY_STOPPED = 4;
	private static final int SUMMARY_UNKNOWN = 5;
	
	/**
	 * Upper bound on the command column width; syntax longer than this gets no padding, and the
	 * separator follows it directly.
	 */
	private static final int MAX_LENGTH = 22;
	
	/**
	 * Each row is {syntax, description}; getFormatedHelpRow splits the description at every
	 * period, so "Shutdown server.All device instances will be shut down." prints as two lines.
	 */
	public static final String[][] UNIVERSAL_COMMAND = { 
		{ "EXIT|FINISH", "Disconnect console from server." },
		{ "END", "Shutdown server.All device instances will be shut down." },
		{ "SELECT [type_id]", "Select device type identified by [type_id] and go to device mode." },
		{ "SHOW", "Display the list of all the devices in the system." },
		{ "STARTALL", "Start simulation of all current device types." },
		{ "STATUS", "Display version of the server and number of the available devices" },
		{ "STOPALL", "Stop simulation of all current device types." },
		{ "SUMMARY", "Display the list of all the device types in the system." }
	};

	public static final String[][] FIRST_LEVEL_COMMAND = { 
		{ "ADD [filepath]", "Add new device type using <FILE> file." +
				"To start simulation, go to device mode (using SELECT command)." +
				"and add device (using ADD command)." },
		{ "REMOVE [type_id]", "Remove device type identified by <ID>." +
				"All devices of selected type will be removed." },
		{ "HLREQ", "Generate hardware license request" },
		{ "LISTTYPES", "Lists paths to available type files" },
		{ "UPLOADTYPE [source_path] [target_path]", "Upload type file defined by <source_path> to" +
				" simulator server and save it in ${SIMULATOR_HOME}/device/<target_path>" },
		{ "DOWNLOADTYPE [type_id]", "Display contents of the file defining type <type_id>." },
		{ "VALIDATE [type_id]", "Validate device type identified by <type_id>." },
	};

	public static final String[][] SECOND_LEVEL_COMMAND = { 
		{ "ADD [ip] [netmask] [port] <state> <community> <write_community> <security_entry>", 
			"Add new devices. [ip] and [port] could have mixed range format ('-'range, ',' list)." +
			"\n<state> is optional and has one of values {RUNNING|STOPPED|DISABLED}." +
			"\n<community> is optional and allows to specify a read-only community string for device, different from the default one." +
			"\n<write_community> is optional and allows to specify a write community string for device, different from the default one\n." +
			"<security_entry> is optional and allows to specify SNMPv3 user autherntication options. Entry format:" +
			"\n         UserName:AuthProtocol:AuthPassword:PrivacyProtocol:PrivacyPassword:ContextsList." },
		{ "BACK", "Back to type mode." },
		{ "REMOVE [device_id]", "Remove device identified by [device_id]." },
		{ "START [device_id]", "Start simulation of device identified by [device_id]." },
		{ "STOP [device_id]", "Stop simulation of device identified by [device_id]." },
		{ "REPLACETYPE [source_path]", "Replace type file of current type with file defined by <source_path>." },
		{ "UPDATEOID [oid], [newvalue]", "Replace value returned for given oid" },
	};

	/**
	 * Private constructor: the class is used only through its static members.
	 */
	private HelpPrinter() {
	}

	public static String getHelpTable() {
		// Widest syntax across all three tables; the long ADD syntax in SECOND_LEVEL_COMMAND
		// exceeds the cap, so the width becomes 22 and every section shares one column.
		int maxLength = 0;
		for (int i = 0; i < UNIVERSAL_COMMAND.length; i++) {
			maxLength = Math.max(maxLength, UNIVERSAL_COMMAND[i][0].length());
		}
		for (int i = 0; i < FIRST_LEVEL_COMMAND.length; i++) {
			maxLength = Math.max(maxLength, FIRST_LEVEL_COMMAND[i][0].length());
		}
		for (int i = 0; i < SECOND_LEVEL_COMMAND.length; i++) {
			maxLength = Math.max(maxLength, SECOND_LEVEL_COMMAND[i][0].length());
		}

		maxLength = Math.min(maxLength, MAX_LENGTH);

		StringBuilder help = new StringBuilder();
		help.append("Commands available in each mode:\n");
		for (int i = 0; i < UNIVERSAL_COMMAND.length; i++) {
			help.append(getFormatedHelpRow(UNIVERSAL_COMMAND[i], maxLength, " - "));
		}
		help.append("\nCommands available in type mode:\n");
		for (int i = 0; i < FIRST_LEVEL_COMMAND.length; i++) {
			help.append(getFormatedHelpRow(FIRST_LEVEL_COMMAND[i], maxLength, " - "));
		}
		help.append("\nCommands available in device mode:\n");
		for (int i = 0; i < SECOND_LEVEL_COMMAND.length; i++) {
			help.append(getFormatedHelpRow(SECOND_LEVEL_COMMAND[i], maxLength, " - "));
		}
		return help.toString();
	}

	public static String getFormatedHelpRow(String[] row, int cmdWidth, String separator) {
		StringBuilder result = new StringBuilder();
		result.append(row[0]);

		// split drops trailing empty strings, so a closing period adds no blank line; a
		// description made only of periods would yield an empty array, and descr[0] would throw.
		String[] descr = row[1].split("\\.");

		// Padding needed to reach cmdWidth: for "SELECT [type_id]" (16 chars) and a width of 22 it
		// is 6. For syntax longer than the width it is negative, so the loop adds nothing.
		int missChar = cmdWidth - result.length();

		for (int i = 0; i < missChar; i++) {
			result.append(' ');
		}
		result.append(separator);
		result.append(descr[0].trim());
		result.append(".\n");

		for (int i = 1; i < descr.length; i++) {
			// Continuation sentences are indented by width plus separator, 22 + 3 = 25 spaces,
			// lining up under the first sentence; newlines inside a sentence get no indent.
			for (int j = 0; j < cmdWidth + separator.length(); j++) {
				result.append(' ');
			}
			result.append(descr[i].trim());
			result.append(".\n");
		}

		return result.toString();
	}

	public static void printType(OutputPrinter printer, TypeDTO type) {
		printer.print("=================================================================");
		printer.print(type.getId() + " : " + type.getPath());
		printer.print("=================================================================");
		printer.print(String.format("%-10s %-15s %-7s %-5s %-10s %s", "Dev Id", "IP Address", "Netmask", "Port",
				"STATE", "Interface IPs"));
		printer.print("-----------------------------------------------------------------");

		List<DeviceDTO> devices = type.getDevices();
		Collections.sort(devices, new Comparator<DeviceDTO>() {
			@Override
			public int compare(DeviceDTO o1, DeviceDTO o2) {
				if (!o1.getAddress().equals(o2.getAddress())) {
					return o1.getAddress().compareTo(o2.getAddress());
				}
				
				Integer i1 = Integer.parseInt(o1.getPort());
				Integer i2 = Integer.parseInt(o2.getPort());
				return i1.compareTo(i2);
			}
		});
		for (DeviceDTO device : devices) {
			String[] intIP = device.getAvailableInterfaces().split(",");
			// String.split never returns null; only an all-comma value such as ",," gives an empty
			// array, which is replaced by one empty entry so intIP[0] exists.
			if (intIP == null || intIP.length < 1) {
				intIP = new String[] { "" };
			}
			printer.print(String.format("%-10d %-15s %-7s %-5s %-10s %s", device.getId(), device.getAddress(),
					device.getNetmask(), device.getPort(), device.getState(), intIP[0]));
			for (int j = 1; j < intIP.length; j++) {
				// 51 spaces plus the separating space put each further interface at column 52,
				// where the header's last column starts: 10+1+15+1+7+1+5+1+10+1.
				printer.print(String.format("%-51s %s", "", intIP[j].trim()));
			}
		}
	}

	public static void printTypeSummary(OutputPrinter printer, TypeDTO type) {

		List<DeviceDTO> devices = type.getDevices();

		Integer summary[] = { 0, 0, 0, 0, 0, 0 };

		// Matching is exact and case-sensitive, and any other state falls into the unknown slot,
		// so the six counts add up to devices.size(). For example, states Running, Running and
		// Paused give running 2, unknown 1 and a total of 3.
		for (DeviceDTO device : devices) {
			String state = device.getState();
			if (state.equals("Initialized")) {
				summary[SUMMARY_INITIALIZED]++;
			} else if (state.equals("Ready")) {
				summary[SUMMARY_READY]++;
			} else if (state.equals("Finished")) {
				summary[SUMMARY_FINISHED]++;
			} else if (state.equals("Running")) {
				summary[SUMMARY_RUNNING]++;
			} else if (state.equals("Stopped")) {
				summary[SUMMARY_STOPPED]++;
			} else if (state.equals("Unknown")) {
				summary[SUMMARY_UNKNOWN]++;
			} else {
				summary[SUMMARY_UNKNOWN]++;
			}

		}

		printer.print(String.format("%-10d %-5d %-5d %-5d %-5d %-5d %-5d %-5d %s", type.getId(), devices.size(),
				summary[SUMMARY_INITIALIZED], summary[SUMMARY_READY], summary[SUMMARY_FINISHED],
				summary[SUMMARY_RUNNING], summary[SUMMARY_STOPPED], summary[SUMMARY_UNKNOWN], type.getPath()));

	}

	public static void printAvailableDevices(OutputPrinter printer, List<String> typeFiles) {
		printer.print("Available types:\n");
		printer.print("=================================================================");
		// An empty list prints only the two header lines.
		for (String type : typeFiles) {
			printer.print(type);
		}
	}

}
