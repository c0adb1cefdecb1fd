/*
 * Registers a data source with the injected installer under the name in dataSource.name, passing a
 * driver class, URL, user, password and dialect. Each of the five values must be set.
 * getParameterValue resolves each one through the property configurer first, so a task can
 * reference shared configuration as ${key} or by bare key, and it falls back to the literal text.
 */
package com.brireria.commons.updater.tasks;

import com.brireria.commons.updater.reports.DataSourceInstaller;
import com.brireria.configuration.VxPropertyConfigurer;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class InstallDataSourceTask extends AbstractTask {

	private static final Logger logger = Logger.getLogger(InstallDataSourceTask.class);
	
	/**
	 * Anchored and non-greedy: ${db.url} yields db.url, while x${db.url} does not match and is
	 * used whole as the key.
	 */
	private static final Pattern placeholderPatter = Pattern.compile("^\\$\\{(.+?)\\}$");
	
	private static final String DATA_SOURCE_NAME = "dataSource.name";
	private static final String JDBC_DRIVER_CLASS = "jdbcDriverClass";
	private static final String URL = "url";
	private static final String USER = "user";
	private static final String PASSWORD = "password";
	private static final String DIALECT = "dialect";

	private DataSourceInstaller remoteAcConnectionRegistryService;
	private VxPropertyConfigurer propertyConfigurer;

	public InstallDataSourceTask(DataSourceInstaller remoteAcConnectionRegistryService, VxPropertyConfigurer propertyConfigurer) {
		this.remoteAcConnectionRegistryService = remoteAcConnectionRegistryService;
		this.propertyConfigurer = propertyConfigurer;
	}

	@Override
	protected void execute(Connection conn) throws SQLException {
		// Checked before any property is read, so a missing installer fails the task even when its
		// properties are complete.
		if (remoteAcConnectionRegistryService == null)
			throw new RuntimeException("Remote AC connection registry service is not initialized.");
		
		String dataSourceName = properties.get(DATA_SOURCE_NAME);
		
		Properties props = new Properties();
		
		props.put(JDBC_DRIVER_CLASS, getParameterValue(JDBC_DRIVER_CLASS));
		props.put(URL, getParameterValue(URL));
		props.put(USER, getParameterValue(USER));
		props.put(PASSWORD, getParameterValue(PASSWORD));
		props.put(DIALECT, getParameterValue(DIALECT));
		
		logger.debug("Installing data source: " + dataSourceName);
		remoteAcConnectionRegistryService.add(dataSourceName, props);
	}

	private String getParameterValue(String propertyName) {
		String result = null;
		String propertyKey = properties.get(propertyName);
		
		// An absent or empty property aborts the task with an unchecked exception naming the key.
		if(propertyKey == null || propertyKey.isEmpty()) {
			throw new RuntimeException(String.format("Parameter %s is missing.", propertyName));
		}
		
		Matcher matcher = placeholderPatter.matcher(propertyKey);
		String placeholder = null;
		
		if (matcher.matches()) {
			placeholder = matcher.group(1);
		} else {
			placeholder = propertyKey;
		}
		
		result = propertyConfigurer.getProperty(placeholder);
		// With no configured value the raw text is kept, so an unresolved ${db.url} is stored as
		// ${db.url} itself.
		if(result == null || result.isEmpty()) {
			result = propertyKey;
		}

		return result;
	}

}
