/*
 * Resolves a name to an existing file by trying, in turn, the path as given, the path under the
 * configured application root and the path under the conf directory, failing with IOException when
 * none exists.
 */
package com.brireria.simulatorSNMP.tools;

import com.brireria.simulatorSNMP.tools.config.SimulatorConfiguration;

import java.io.File;
import java.io.IOException;

/**
 * Some useful general code for managing files
 */
public final class FileTools {

	private FileTools() {
	}

	/**
	 * Method returns path to file based on given in parameter name. It searches
	 * directories initiated for simulator instance ( conf directory, root
	 * directory ) for existence of file by name given in argument
	 * 
	 * @param path
	 *            file path, absolute or relative to the searched directories
	 * @return existing file
	 * @throws IOException
	 *             if the file is not found in any location
	 */
	public static File getFile(String path) throws IOException {
		File f = new File(path);

		// Check root
		if (!f.exists()) {
			// Root and conf directory come from the configuration singleton, so it must already be
			// built. Example: a.xml with root /opt/sim is tried as /opt/sim/a.xml.
			f = new File(SimulatorConfiguration.getConfiguration().getApplicationRoot()
					+ File.separator + path);
		}

		// Check conf directory
		if (!f.exists()) {
			f = new File(SimulatorConfiguration.getConfiguration().getApplicationConfDirectory()
					+ File.separator + path);
		}

		if (!f.exists()) {
			throw new IOException("File not found: " + path);
		}

		return f;
	}
}
