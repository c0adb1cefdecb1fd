/*
 * Single-method contract: add receives a name and a Properties set.
 */
package com.brireria.commons.updater.reports;

import java.util.Properties;

public interface DataSourceInstaller {
	public void add(String name, Properties props);
}
