/*
 * Works out how many simulated agents and SNMP objects may run, falling back to built-in defaults
 * unless a valid license for the agents feature is present. The first call to getDeviceLimit or
 * getOIDLimit builds a LicenseManager from the public key in the simulator properties. Calls then
 * read the license file from the application configuration directory until one import succeeds,
 * and keep that License in static state shared by both methods. The two log-once flags are also
 * shared, so a given warning is written on the first call only. availableCount subtracts the
 * registered count that callers report through setRegistered from the device limit.
 */
package com.brireria.simulatorSNMP.tools.licencing;

import com.brireria.simulatorSNMP.tools.config.SimulatorConfiguration;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class DeviceLimit {
	private static final int DEFAULT_DEVICE_LIMIT = 1;
	private static final int DEFAULT_OID_LIMIT = 200;
	
	private static final String PROPERTIES = "simulator.properties";
	private static final String PUBLIC_KEY = "verax.licensePublicKey";
	private static final String LICENSE_FILENAME = "simulator-license.lic";
	
	private static final String LICENSE_FEATURE = "SNMPSIMULATOR_AGENTS";

	/**
	 * Stays null while initialization keeps failing, so each limit call tries to build it again.
	 */
	private static LicenseManager licenseManager = null;
	
	private static Logger logger = LogManager.getLogger(DeviceLimit.class);
	
	/**
	 * Once an import succeeds this is reused by both limit methods. Its status is refreshed on
	 * every call, so an expiry date that passes while running drops both limits back to the
	 * defaults.
	 */
	private static License license = null;
	
	/**
	 * Set when an import throws. It suppresses repeats of that warning and of the later "Invalid
	 * license file" messages.
	 */
	private static boolean licenceErrorLogged = false;
	/**
	 * Set at the end of every limit call, so status warnings appear only on the first call; the
	 * "License valid" info line is logged every time.
	 */
	private static boolean licenceStatusLogged = false;
	


	private DeviceLimit() {
		// Cannot be instantiated

	}

	/**
	 * Agent count kept current by callers through setRegistered; it is read only by
	 * availableCount.
	 */
	private static int registered = 0;

	/**
	 * A limit of 0, which only a license count of 0 can give, is returned as -1. Otherwise the
	 * result is the number of free slots, never below zero: limit 5 with 3 registered gives 2, and
	 * with 7 registered gives 0.
	 */
	public synchronized static int availableCount() {
		int limit = getDeviceLimit();
		if (limit == 0) {
			return -1;
		} else if (limit > getRegistered()) {
			return (limit - getRegistered());
		} else {
			return 0;
		}
	}
	
	/**
	 * A missing key property leaves the manager without a key, because setPublicKey catches the
	 * failure to decode it.
	 */
	private static void initializeLicenseManager() throws IOException {
		logger.info("Initializing license manager...");

		Properties props = SimulatorConfiguration.load(PROPERTIES);
		
		String publicKeyEncoded = props.getProperty(PUBLIC_KEY);

		licenseManager = new LicenseManager(publicKeyEncoded);
	}
	
	/**
	 * Reads the whole file into one string using the platform default charset. If the file is
	 * absent, it throws an IOException whose message is logged as the import warning.
	 */
	private static String loadLicense() throws IOException {
		String applicationConf = SimulatorConfiguration.getConfiguration().getApplicationConfDirectory();
		File f = new File(applicationConf + File.separator + LICENSE_FILENAME);
		
		String result= "";
		
		if(f.exists()) {		
			RandomAccessFile file = null;
			
			try {
				file = new RandomAccessFile(f, "r");

				byte[] buffer = new byte[(int) f.length()];
				file.readFully(buffer);
				
				result = new String(buffer);
				
			} catch (IOException e) {
				throw e;
			} finally {
				file.close();
				
			}
			
			return result;		
		} else {
			
			throw new IOException("License file not found in " + 
					applicationConf  + File.separator + LICENSE_FILENAME + 
					". The license file is not required for the free version of the Acmesoft SNMP Agent Simulator. " +
					"If you need to simulate more than " + DEFAULT_DEVICE_LIMIT + " agent(s) and " + DEFAULT_OID_LIMIT + " SNMP objects (OIDs) " + 
					"please contact Acmesoft for the commercial license.");						
		}		

	}

	/**
	 * Example: an enabled license for SNMPSIMULATOR_AGENTS with count 10 gives 10. An expired,
	 * disabled or missing license, or one for another feature, gives DEFAULT_DEVICE_LIMIT, which
	 * is 1.
	 */
	public static synchronized int getDeviceLimit() {
		if (licenseManager == null) {
			try {
				initializeLicenseManager();
			} catch (IOException e) {
				logger.error("Failed to initialize license manager");
				return DEFAULT_DEVICE_LIMIT;
			}
		}
		
		int result = DEFAULT_DEVICE_LIMIT;
		
		if (license == null) {
			logger.debug("Parsing license file...");
			try {
				license = licenseManager.importLicense(loadLicense());
				if (license != null) {
					logger.debug("Successfully parsed license file");
				}				
			} catch (Exception e) {
				if (!licenceErrorLogged) {
					logger.warn("Error while parsing license file: " + e.getMessage());
					licenceErrorLogged = true;
				}
			}
		}	
		
		if (license != null && license.getFeature().equals(LICENSE_FEATURE)) {
			// Re-checks the expiry date against the current time before the status is read.
			license.updateStatus();
			
			switch (license.getLicenseStatus()) {
			case License.EXPIRED:
				if (!licenceStatusLogged) {
					logger.warn("License has expired");	
				}
				break;
			case License.DISABLED:
				if (!licenceStatusLogged && !licenceErrorLogged) {
					logger.warn("Invalid license file");					
				}
				break;
			case License.ENABLED:				
				result = license.getCount();
				logger.info("License valid, available devices: " + license.getCount());
				break;				
			}
			
		}	else {
			if (!licenceStatusLogged && !licenceErrorLogged) {
				logger.error("Invalid license file");
			}
		}

		licenceStatusLogged = true;
		return result;

	}
	
	/**
	 * Follows the same path as getDeviceLimit, but an enabled license gives 0, which the log
	 * message reports as unlimited; in any other case the result is DEFAULT_OID_LIMIT, which is
	 * 200.
	 */
	public static synchronized int getOIDLimit() {
		if (licenseManager == null) {
			try {
				initializeLicenseManager();
			} catch (IOException e) {
				logger.error("Failed to initialize license manager");
				return DEFAULT_OID_LIMIT;
			}
		}
		
		int result = DEFAULT_OID_LIMIT;
		
		if (license == null) {
			logger.debug("Parsing license file...");
			try {
				license = licenseManager.importLicense(loadLicense());
				if (license != null) {
					logger.debug("Successfully parsed license file");
				}		
			} catch (Exception e) {
				if (!licenceErrorLogged) {
					logger.warn("Error while parsing license file: " + e.getMessage());
					licenceErrorLogged = true;
				}
			}						
		}
		
		if (license != null && license.getFeature().equals(LICENSE_FEATURE)) {
			license.updateStatus();
			
			switch (license.getLicenseStatus()) {
			case License.EXPIRED:
				if (!licenceStatusLogged) {
					logger.warn("License has expired");	
				}
				break;
			case License.DISABLED:
				if (!licenceStatusLogged && !licenceErrorLogged) {
					logger.warn("Invalid license file");					
				}
				break;
			case License.ENABLED:				
				result = 0;
				logger.info("License valid, unlimited number of OIDs available");
				break;				
			}
			
		}	else {
			if (!licenceStatusLogged && !licenceErrorLogged) {
				logger.error("Invalid license file");
			}
		}
		
		licenceStatusLogged = true;
		
		return result;
	}

	public static void setRegistered(int registered) {
		DeviceLimit.registered = registered;
	}

	public static int getRegistered() {
		return registered;
	}

	/**
	 * Depends on licenseManager having been created by an earlier getDeviceLimit or getOIDLimit
	 * call.
	 */
	public static String generateHardwareLicenseRequest() {
		return licenseManager.makeLicenseRequest();
	}

}
