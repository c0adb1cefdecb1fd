/*
 * Starts and stops the SNMP simulator from the command line or from a hosting environment. main
 * parses the options and may choose a configuration file, start launches the simulator and then
 * blocks on the controller, and stop ends it; all three share static state. startServer loads the
 * configuration singleton and has configurePath set the default root, conf directory and device
 * file. It then creates one MainController on the configured port, loads the device file when it
 * exists and begins the controller.
 */
package com.brireria.simulatorSNMP.main;

import com.brireria.simulatorSNMP.exceptions.StartFailException;
import com.brireria.simulatorSNMP.tools.config.SimulatorConfiguration;
import com.brireria.simulatorSNMP.tools.config.SnmpLogConfigurationFactory;
import com.brireria.simulatorSNMP.tools.versioning.Version;
import com.brireria.simulatorSNMPAgent.controller.MainController;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.Parser;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.config.Configurator;

/**
 * Main class responsible for initiating server and reading arguments
 */
public final class Main {

	private static Logger logger = LogManager.getLogger(Main.class);
	private final static MyOptions OPTIONS = new MyOptions();
	private final static Parser PARSER = new GnuParser();
	public static final String APP_CONF = "app.conf";
	public static final String APP_ROOT = "app.root";
	public static final String APP_IFACES = "app.ifaces";
	public static final String APP_DEV = "app.dev";
	private static CommandLine cmd;
	/**
	 * Single controller created on the first startServer call; start also waits on its monitor.
	 */
	private static MainController ctrl;
	private static PrintStream out = System.out;
	
	private static SimulatorConfiguration configuration;

	private Main() {

	}

	/**
	 * Method is responsible for starting simulator application during runtime.
	 * It reads argument passed via command line and pass execution to
	 * {@link com.brireria.simulatorSNMP.main.Main#startServer(String)} method. It
	 * will be run rather in IDE or through execution scripts
	 * 
	 * @param args
	 *            Command line argument supplied to application
	 * @throws StartFailException
	 * @throws IOException
	 */
	public static void main(String[] args) throws StartFailException,
			IOException {

		// Stays null unless -c names an existing file, so startServer falls back to the
		// properties-resource lookup.
		String configFile = null;
		try {
			if (args != null) {
				// With false, an unrecognized option throws ParseException, which is only logged
				// below, so nothing is started.
				cmd = PARSER.parse(OPTIONS, args, false);
				if (cmd.hasOption("h")) {
					OPTIONS.printAvailableOption(out);
					System.exit(0);
				}
				if (cmd.hasOption("c")) {
					
					if ((new File(cmd.getOptionValue("c"))).exists()){
						configFile = cmd.getOptionValue("c");
					}
				}
			}
			
			startServer(configFile);
		} catch (ParseException e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Method is responsible for starting simulator as a background application.
	 * It will be run by environment which simulator runs in.
	 * 
	 * @param args
	 *            Command line argument supplied to application
	 * @throws StartFailException
	 * @throws IOException
	 */
	public static void start(String[] args) throws StartFailException,
			IOException {

		try {
			// Waits only when this call created the controller; the thread then stays blocked
			// until code notifies on ctrl or interrupts it, and only after that is the log line
			// below written.
			if (startServer(null)) {
				synchronized (ctrl) {
					ctrl.wait();
				}
			}
		} catch (InterruptedException e) {
			logger.error(e.getMessage(), e);
		}
		logger.info("Daemon start command invoked.");
	}

	/**
	 * Method is responsible for stopping simulator application, It wil be used
	 * by external environment that user runs application in.
	 * 
	 * @param args
	 */
	public static void stop(String[] args) {

		logger.info("Daemon shutdown command invoked.");
		stopServer();
	}

	// Main simulator method used to run server
	private static boolean startServer(String configFile) throws StartFailException,
			IOException {

		boolean success = false;
		// A file given with -c replaces the configuration built from the properties resource.
		if (configFile != null ){
			configuration = SimulatorConfiguration.getConfiguration(configFile);
		}else{
			configuration = SimulatorConfiguration.getConfiguration();
		}
		// Must run before the getters below, since root, conf directory and device file have no
		// defaults until it sets them.
		configurePath();
		if (configFile != null) {
			// Logging started before -c was read and took both from the default configuration; the
			// log configuration and the web console read them from here on.
			System.setProperty(SnmpLogConfigurationFactory.SNMP_CONF_PATH_PROPERTY, configuration.getConfigPath());
			System.setProperty(SnmpLogConfigurationFactory.SIMULATOR_LOG_DIR_KEY, configuration.getLogPath());
			Configurator.reconfigure();
		}
		logger.info("************* Starting Nextian SNMP Simulator ver. {} ***************", Version.getVersionString());
		logger.info("Interface name: {}", configuration.getApplicationDevice());

		logger.debug("Execution path: {}", System.getProperty("user.dir"));
		logger.debug("Root dir: {}", configuration.getApplicationRoot());
		logger.debug("Conf dir: {}", configuration.getApplicationConfDirectory());
		
		if (ctrl == null) {
			// A non-numeric port value throws NumberFormatException here; without a configured
			// value the default 43500 is used.
			ctrl = new MainController(Integer.parseInt(configuration.getApplicationPort()));
			success = true;
			logger.info("Server initialized.");
		}
		
		// This is the configured file path, or else the conf-directory default from configurePath;
		// a missing file is skipped and the controller begins without loading it.
		File f = new File(configuration.getApplicationConfigFile());
		if (f.exists()){
			ctrl.loadfile(f.getAbsolutePath());
		}
		
		ctrl.begin();
		return success;
	}

	// Method used to stop started instance of simulator
	private static void stopServer() {

		if (ctrl != null) {
			ctrl.end();
		} else {
			System.out.println("Nothing to stop.");
		}
	}

	/**
	 * Only defaults are set here, so values from the configuration file still win in getEntry.
	 * Example: with user.dir /opt/sim and an existing /opt/sim/conf directory, the defaults become
	 * /opt/sim, /opt/sim/conf and /opt/sim/conf/devices.conf.xml.
	 */
	private static void configurePath() {
		
		File f = new File(System.getProperty("user.dir"));
		if (!f.isDirectory()) {
			f = new File("");
		}
		configuration.setDefaultApplicationRoot(f.getAbsolutePath());
		
		f = new File(f.getAbsolutePath() + File.separator
				+ "conf");
		if (f.isDirectory()) {
			// CONF found
			configuration.setDefaultApplicationConfDirectory(f.getAbsolutePath());
		} else {
			configuration.setDefaultApplicationConfDirectory(configuration.getApplicationRoot());
		}

		configuration.setDefaultApplicationConfigFile(configuration.getApplicationConfDirectory() + File.separator
				+ "devices.conf.xml");		
	}
}
