/*
 * Supplies Log4j with an XML configuration read from a log4j2-server.xml file in the simulator's
 * configuration directory. The constructor first publishes the log directory as a system property.
 * The config directory is resolved from a system property or from the simulator configuration and
 * stored back. getConfiguration then parses the file when it exists, and any ConfigurationSource
 * handed in directly is also parsed as XML.
 */
package com.brireria.simulatorSNMP.tools.config;

import java.io.File;
import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.ConfigurationFactory;
import org.apache.logging.log4j.core.config.ConfigurationSource;
import org.apache.logging.log4j.core.config.Order;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.xml.XmlConfiguration;

@Plugin(name = "SnmpLogConfiguratioFactory", category = "ConfigurationFactory")
@Order(15)
public class SnmpLogConfigurationFactory extends ConfigurationFactory {

	public static final String[] SUFFIXES = new String[] { ".xml", "*" };	

	/** {@value} */
	public static final String SNMP_CONF_PATH_PROPERTY = "snmp.conf.path";


	/** {@value} */
	private static final String LOG4J_CONF_FILE_NAME = "log4j2-server.xml";

	public static final String SIMULATOR_LOG_DIR_KEY = "log.dir";

	public SnmpLogConfigurationFactory() {
		
		// Runs only when log.dir is not already set, so a value given at startup wins; the
		// encoding property is set only in this same branch.
		String logDirectory = System.getProperty(SIMULATOR_LOG_DIR_KEY);
		if (logDirectory == null) {
			System.setProperty("sun.stdout.encoding", "UTF-8");
			SimulatorConfiguration simCfg = SimulatorConfiguration.getConfiguration();
			if (simCfg != null) {
				String logPathStr = simCfg.getLogPath();
				if (logPathStr != null) {
					System.setProperty(SIMULATOR_LOG_DIR_KEY, logPathStr);
				}
			}
		}
	}
	
	private String getConfigPath(){
		// The resolved path is written back to the property, so later calls skip the
		// SimulatorConfiguration lookup.
		String result = System.getProperty(SNMP_CONF_PATH_PROPERTY);
		if(result == null){
			SimulatorConfiguration simCfg = SimulatorConfiguration.getConfiguration();
			if (simCfg != null) {
				result = simCfg.getConfigPath();
				System.setProperty(SNMP_CONF_PATH_PROPERTY, result);
			}
		}
		return result;
	}

	private String getLog4jConfigFilePath() {
		
		String result;
		String configDirectory = getConfigPath();
		
		if (configDirectory != null) {
			Path cfgFullPath = Paths.get(configDirectory,
					LOG4J_CONF_FILE_NAME);
			// For example, a config path of /opt/sim/conf gives /opt/sim/conf/log4j2-server.xml; a
			// missing file yields null rather than a path.
			File cfgFile = cfgFullPath.normalize().toFile();
			if (cfgFile.exists()){
				result =  cfgFile.getAbsolutePath();
			}else{
				result =null;
			}
		} else {
			result = null;
		}
		return result;
	}

	@Override
	public Configuration getConfiguration(final LoggerContext loggerContext,
			final String name, final URI configLocation) {
		
		Configuration result;
		
		String configFilePath = getLog4jConfigFilePath();
		// With no file found, this factory returns null instead of a configuration.
		if (configFilePath != null) {
			URI sourceUri = new File(configFilePath).toURI();
			ConfigurationSource source = getInputFromString(sourceUri.toString(), null);
			result = new XmlConfiguration(loggerContext, source);
		}else{
			result = null;
		}
		return result;
	}

	@Override
	public Configuration getConfiguration(LoggerContext loggerContext,
			ConfigurationSource source) {
		return new XmlConfiguration(loggerContext, source);
	}

	@Override
	protected String[] getSupportedTypes() {
		return SUFFIXES;
	}
}
