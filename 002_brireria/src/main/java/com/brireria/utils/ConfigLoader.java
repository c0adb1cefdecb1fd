package com.brireria.utils;

import com.brireria.domain.User;
import com.brireria.service.SimulatorRMIService;
import com.brireria.service.impl.SimulatorRMIServiceImpl;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Load configuration from local files
 */
public final class ConfigLoader {
	
	public final static String OS = System.getProperty("os.name").toLowerCase();
	
	private static String simulatorConfigFileWin = "C:/WINDOWS/etc/verax.d/simulator.conf";
	private static String simulatorConfigFileLinux = "/etc/verax.d/simulator.conf";
	private static String simulatorConfigFile = null;
	private static String simulatorHome = null;
	private static String remoteSimulatorHome = null;
	private static String connectionString = null;
	/** Used when simulator.conf gives no usable WEBCONSOLE_CONNECTION or cannot be read. */
	private static final String DEFAULT_CONNECTION_STRING = "localhost:43500";
	private static ConfigLoader instance = null;

	private static Logger logger = Logger.getLogger(ConfigLoader.class);

	public static ConfigLoader getInstance() {
		if (instance == null) {
			instance = new ConfigLoader();
		}
		return instance;
	}

	/**
	 * Default constructor. Detects the OS of running platform and sets
	 * configuration file location accordingly.
	 */
	private ConfigLoader() {
		if(isWindows()) {
			simulatorConfigFile = simulatorConfigFileWin;
		}else {
			simulatorConfigFile = simulatorConfigFileLinux;
		}
	}

	public ResourceBundle getBundle(String path) throws IOException {
	
		FileInputStream fis = new FileInputStream(path);
		
		try{
			return new PropertyResourceBundle(fis);
		} finally{
			fis.close();
		}

	}

	/**
	 * Retrieves Simulator's home location through SimulatorRMIService. If
	 * error occurs run-time error is reported to log, otherwise assigns
	 * received value to remoteSimulatorHome variable. Next time when this
	 * method is called, the assigned value will be returned and no execution
	 * of command will be performed.
	 * 
	 * @return Simulator's home location or remoteSimulatorHome if it's already
	 *         assigned
	 */
	public String getRemoteSimulatorHome() {
		if (remoteSimulatorHome == null) {
			try {
				SimulatorRMIService sim = new SimulatorRMIServiceImpl();
				remoteSimulatorHome = sim.cmdGetSimulatorHome();
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
		}
		return remoteSimulatorHome;
	}
	
	/**
	 * Searches for simulator's installation folder in conf file available
	 * locally.
	 * 
	 * @return Location of simulator's installation folder.
	 * @throws IOException
	 *             Thrown when error occurs while opening file.
	 */
	public String getSimulatorHome() throws IOException {
		if (simulatorHome == null) {
			BufferedReader br = new BufferedReader(new FileReader(simulatorConfigFile));

			String propertyLine = "SIMULATOR_HOME=.*";
			String propertyName = "SIMULATOR_HOME=";
			String line;

			while ((line = br.readLine()) != null) {

				if (line.matches(propertyLine)) {
					line = line.replaceAll(propertyName, "");
					line = line.replace("\\", "/");
					br.close();
					simulatorHome = line;
					return simulatorHome;
				}
			}

			br.close();
			return null;
		}else{
			return simulatorHome;
		}
	}
	
	/**
	 * Builds the path to the console configuration file inside simulator's
	 * installation folder.
	 * 
	 * @return Path to console.properties.
	 * @throws IOException
	 *             Thrown when error occurs while opening file.
	 */
	public String getConfigPath() throws IOException {
		return getSimulatorHome() + "/conf/console.properties";
	}

	

	/**
	 * Retrieves value from "WEBCONSOLE_CONNECTION" property from simulator's
	 * configuration file.
	 * 
	 * @return "localhost:43500" if property value could not be retrieved.
	 * @throws IOException
	 *             Thrown when error occurs while opening file.
	 */
	public String getRmiConnectionString() throws IOException {
		if (connectionString == null) {
			BufferedReader br = new BufferedReader(new FileReader(simulatorConfigFile));

			String propertyLine = "WEBCONSOLE_CONNECTION=.*";
			String propertyName = "WEBCONSOLE_CONNECTION=";
			String line;

			while ((line = br.readLine()) != null) {
				if (line.matches(propertyLine)) {
					line = line.replaceAll(propertyName, "");
					line = line.replace("\\", "/");
					br.close();
					if (line.length() < 3) {
						return DEFAULT_CONNECTION_STRING;
					}
					connectionString = line;
					return connectionString;
				}
			}


			br.close();
			return DEFAULT_CONNECTION_STRING;
		}else{
			return connectionString;
		}
	}

	public String getRmiConnectionAddress(){
		// the documented default stands when the file cannot be read
		String connectionString = DEFAULT_CONNECTION_STRING;
		try {
			connectionString = this.getRmiConnectionString();
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}
		int index = connectionString.indexOf(':');
		connectionString = connectionString.substring(0, index);
		return connectionString;
	}
	
	public int getRmiConnectionPort(){
		// the documented default stands when the file cannot be read
		String connectionString = DEFAULT_CONNECTION_STRING;
		try {
			connectionString = this.getRmiConnectionString();
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}
		int index = connectionString.indexOf(':');
		connectionString = connectionString.substring(index + 1);
		return Integer.parseInt(connectionString);
	}
	
	public int getSessionTimeout() {
		ResourceBundle cfg = null;

		try {
			cfg = getBundle(getConfigPath());
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			throw new RuntimeException("Config file not found!", e);
		}

		String value = cfg.getString("session.timeout");

		return Integer.parseInt(value);
	}

	/**
	 * Retrieves known users from console configuration file located in
	 * simulator's installation folder.
	 * 
	 * @return List of known users.
	 */
	public List<User> getUsers() {

		String key = null;
		String name = null;
		List<User> users = new ArrayList<User>();
		int nameLength = 4;

		ResourceBundle cfg = null;

		try {
			cfg = getBundle(getConfigPath());
		} catch (IOException e) {
			throw new RuntimeException("Config file not found!", e);
		}

		Enumeration<String> keys = cfg.getKeys();

		while (keys.hasMoreElements()) {
			key = keys.nextElement();

			if (key.contains("user") && key.contains("name")) {
				String userKey = key.substring(0, key.length() - nameLength);

				name = cfg.getString(userKey + "name");
				String pass = cfg.getString(userKey + "pass");

				users.add(new User(name, pass));
			}
		}

		return users;
	}
	
	public boolean isWindows(){
		return (OS.indexOf("win") >= 0);
	}
}
