/*
 * Supplies Log4j 2 configuration from a file named log4j2-web.xml in the directory given by the
 * system property snmp.conf.path. When Log4j asks this factory for a configuration by name or
 * location, those arguments are ignored. The factory resolves the file itself and builds an
 * XmlConfiguration from it, or returns null when the property is unset or the file does not exist.
 * Sources handed in directly are always parsed as XML, whatever their suffix.
 */
package com.brireria.servlet;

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

@Plugin(name = "SnmpWebLogConfigurationFactory", category = ConfigurationFactory.CATEGORY)
@Order(16)
public class SnmpWebLogConfigurationFactory extends ConfigurationFactory
{
    /**
     * The "*" entry offers this factory sources of any file type, not only .xml ones, and every
     * one of them is parsed as XML.
     */
    public static final String[] SUFFIXES = new String[] {".xml", "*"}; 

    private static final String SNMP_CONF_PATH_PROPERTY = "snmp.conf.path";

    private static final String LOG4J_CONF_FILE_NAME = "log4j2-web.xml";

    private String getConfigPath()
    {
        return System.getProperty(SNMP_CONF_PATH_PROPERTY);
    }
    
    /**
     * Yields an absolute path only when the property is set and the file exists, otherwise null;
     * for example snmp.conf.path=/opt/sim/conf/../conf normalizes to /opt/sim/conf/log4j2-web.xml.
     */
    private String getLog4jConfigFilePath()
    {
    	String result = null;
    	String configDirectory = getConfigPath();
    	if (configDirectory != null)
    	{
    		Path cfgFullPath = Paths.get(configDirectory, LOG4J_CONF_FILE_NAME);
        	File cfgFile = cfgFullPath.normalize().toFile();
        	if (cfgFile.exists())
        	{
        		result = cfgFile.getAbsolutePath();
        	}    		
    	}
    	return result;
    }

    /**
     * The name and configLocation arguments play no part; the file always comes from the property
     * directory, and null is returned when it is absent.
     */
    @Override
    public Configuration getConfiguration(LoggerContext loggerContext, String name, URI configLocation) {
        Configuration result = null;
        String configFilePath = getLog4jConfigFilePath();
        if (configFilePath != null)
        {
            // The path is turned into a file: URI string because getInputFromString takes a
            // location string rather than a File.
            URI sourceUri = new File(configFilePath).toURI();
        	ConfigurationSource source = getInputFromString(sourceUri.toString(), null);
            result = new XmlConfiguration(loggerContext, source);
        }
    	return result;
    }

    /**
     * Any source, whatever its extension, is parsed as XML here.
     */
    @Override
    public Configuration getConfiguration(LoggerContext loggerContext, ConfigurationSource source)
    {
    	return new XmlConfiguration(loggerContext, source);
    }

    @Override
    protected String[] getSupportedTypes()
    {
    	return SUFFIXES;
    }
}
