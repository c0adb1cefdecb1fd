/*
 * Reads the simulator's version from the simulator.properties configuration loaded through
 * SimulatorConfiguration. It falls back to "Unknown" when loading or the lookup fails.
 */
package com.brireria.simulatorSNMP.tools.versioning;

import com.brireria.simulatorSNMP.tools.config.SimulatorConfiguration;

import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class Version {
    private static final String PROPS_NAME = "simulator.properties";
    private static final String VERSION_KEY = "version";
    private static final String DEFAULT_VERSION = "Unknown";
    private static Logger logger = LogManager.getLogger(Version.class);
    
    private Version() {
    }
    
    public static String getVersionString() {
        String version = DEFAULT_VERSION;
        
        try {
            Properties properties = SimulatorConfiguration.load(PROPS_NAME);
            // A missing key makes get return null, so toString throws. The catch logs it, and the
            // default "Unknown" is returned.
            version = properties.get(VERSION_KEY).toString();
        } catch(Exception e) {
            logger.error("Failed to load version.", e);
        }
        
        return version;
    }
}
