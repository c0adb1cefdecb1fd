/*
 * Writes the simulator configuration to an XML file that DevConfLoader can read back. save first
 * compresses the device collections with CollectionTransform. It then merges in what the existing
 * file already holds: disabled devices of matching types, and whole types that are disabled and
 * absent from the new data. Only then does it overwrite the file with hand-built XML in which
 * attribute values from free text are escaped.
 */
package com.brireria.simulatorSNMPAgent.controller.xmlConfig.saver;

import com.brireria.simulatorSNMP.rmi.types.DeviceState;
import com.brireria.simulatorSNMP.tools.FileTools;
import com.brireria.simulatorSNMPAgent.controller.IDevicesCollection;
import com.brireria.simulatorSNMPAgent.controller.xmlConfig.loader.DevConfLoader;
import com.brireria.simulatorSNMPAgent.controller.xmlConfig.structure.XmlDeviceElement;
import com.brireria.simulatorSNMPAgent.controller.xmlConfig.structure.XmlTypeElement;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class for saving configuration to file in xml format
 * 
 */
public final class DevConfSaver {
	private static Logger logger = LogManager.getLogger(DevConfSaver.class);

	private DevConfSaver() {
		// empty private constructor
	}

	/**
	 * Save the configuration passed as List<IDevicesCollection> to file
	 * defined by filepath
	 * 
	 * @param typesCollection
	 *            configuration to save
	 * @param filepath
	 *            path to saving file
	 * @throws IOException
	 *             when file could not be created
	 */
	public static void save(final List<IDevicesCollection> typesCollection,
			final String filepath) throws IOException {
		File file = new File(filepath);

		List<XmlTypeElement> toSave = CollectionTransform
				.toXml(typesCollection);

		// The merge must run before the FileWriter opens the file, because opening it truncates
		// the old contents that the merge reads.
		compareConfiguration(file, toSave);

		FileWriter fstream = new FileWriter(file);
		PrintWriter out = new PrintWriter(fstream);
		// PrintWriter does not throw on write errors. The finally only makes sure the stream is
		// closed, which flushes it and closes the FileWriter as well.
		try {
			writeFile(toSave, out);
			logger.info("Configuration saved in: " + filepath);
		} finally {
			out.close();
		}
	}

	private static void writeFile(final List<XmlTypeElement> toSave,
			final PrintWriter out) {
		// write xml file
		out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		out.println("<simulator.brireria.com>");
		out.println("\t<types>");
		logger.debug("Total types to save: {}", toSave.size());
		for (XmlTypeElement type : toSave) {
			out.print("\t\t<type filepath=\"" + escapeXml(type.getFilepath()) + "\"");
			// instanceof also rejects null, so a type without a state gets no state attribute.
			if (type.getState() instanceof String && type.getState().length() > 0) {
				out.print(" state=\"" + type.getState() + "\"");
			}
			out.println(">");
			out.println("\t\t\t<devices>");
			logger.debug("Devices to save within type: {}", type.getDevices()
					.size());
			for (XmlDeviceElement device : type.getDevices()) {
				out.print("\t\t\t\t<device ip=\"" + device.getSortedIP()
						+ "\" netmask=\"" + device.getNetmask()
						+ "\" port=\"" + device.getSortedPort() + "\"");
				// running is the default, so it is written only when the state differs.
				if (device.getState() != DeviceState.running) {
					out.print(" state=\"" + device.getState() + "\"");
				}
				if (device.getCommunity() != null && device.getCommunity().length() > 0) {
					out.print(" community=\"" + escapeXml(device.getCommunity()) + "\"");
				}
				if (device.getWriteCommunity() != null && device.getWriteCommunity().length() > 0) {
					out.print(" writeCommunity=\"" + escapeXml(device.getWriteCommunity()) + "\"");
				}
				out.println("></device>");
			}
			out.println("\t\t\t</devices>");
			out.println("\t\t</type>");
		}
		out.println("\t</types>");
		out.println("</simulator.brireria.com>");

	}

	// escapes characters that are not allowed literally in an xml attribute value
	private static String escapeXml(final String value) {
		if (value == null) {
			return null;
		}
		// & is replaced first so the ampersands of the entities added afterwards are not escaped
		// again; for example, a&"b becomes a&amp;&quot;b.
		return value.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Carries disabled configuration over from the existing file into toSave, changing toSave in
	 * place. If there is no file, there is nothing to merge and an empty one is created.
	 */
	private static void compareConfiguration(File file,
			List<XmlTypeElement> toSave) throws IOException {
		if (file.exists()) {
			List<XmlTypeElement> toCompare = DevConfLoader.load(file
					.getAbsolutePath());
			for (XmlTypeElement lType : toCompare) {
				boolean find = false;
				final File lFile = FileTools.getFile(lType.getFilepath());
				for (XmlTypeElement sType : toSave) {
					final File sFile = FileTools.getFile(sType.getFilepath());
					// Types are matched by File.compareTo on the paths that FileTools.getFile
					// resolves from each stored filepath.
					if (sFile.compareTo(lFile) == 0) {
						find = true;
						for (XmlDeviceElement lDev : lType.getDevices()) {
							if (lDev.getState() == DeviceState.disabled) {
								sType.addDevice(lDev);
							}
						}
					}
				}
				// A stored type with no counterpart in the new data is kept only if its own state
				// is disabled.
				if (!find && lType.getState().compareTo("disabled") == 0) {
					toSave.add(lType);
				}
			}
			logger.debug("Configuration compared to the one saved in file.");
		} else {
			file.createNewFile();
		}
	}
}
