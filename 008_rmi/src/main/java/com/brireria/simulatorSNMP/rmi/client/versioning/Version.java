/*
 * Reads the version string from a properties resource on the system class path, falling back to a
 * fixed value when it cannot be read.
 */
package com.brireria.simulatorSNMP.rmi.client.versioning;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Utility class accessing the version string.
 * 
 */
public final class Version {

	private static final String PROPS_NAME = "simulator.properties";

	private static final String VERSION_KEY = "version";

	private static final String DEFAULT_VERSION = "Unknown";

	private static Logger logger = LogManager.getLogger(Version.class);

	private Version() {
	}

	/**
	 * Returns the version string.
	 * 
	 * @return version string
	 */
	public static String getVersionString() {
		String version = DEFAULT_VERSION;
		// Any failure, such as the resource or key being absent (a null URL or value then throws),
		// is logged and the Unknown default is returned; the file is reread on each call.
		try {
			Properties properties = load(PROPS_NAME);
			version = properties.get(VERSION_KEY).toString();
		} catch (Exception e) {
			logger.error("Failed to load version.", e);
		}
		return version;
	}

	/**
	 * This method loads properties file.
	 * 
	 * @param propsName
	 *            Properties file name to be read, relative to the system
	 *            class path.
	 * @return properties file
	 * @throws IOException
	 *             if the file cannot be read
	 */
	public static Properties load(final String propsName) throws IOException {
		Properties props = new Properties();
		// The name is resolved by the system class loader, so a missing resource yields a null URL
		// here.
		URL url = ClassLoader.getSystemResource(propsName);
		try (InputStream stream = url.openStream()) {
			props.load(stream);
		}
		return props;
	}
}
