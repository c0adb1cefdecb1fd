/*
 * Base for database conditions: each subclass answers a yes/no question about a connection in
 * execute, reading its settings from a string property map filled through registerProperty before
 * that call.
 */
package com.brireria.commons.updater.conditions;

import com.brireria.commons.updater.INode;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

abstract public class AbstractCondition implements INode {

	private Map<String, String> properties;

	protected Logger logger = Logger.getLogger(this.getClass().getName());

	public AbstractCondition() {
		properties = new HashMap<String, String>();
	}

	abstract public Boolean execute(Connection conn) throws SQLException;

	public String getProperty(String name) {
		return properties.get(name);
	}

	/**
	 * Registering a name again replaces its earlier value; an unregistered name reads back as
	 * null.
	 */
	public void registerProperty(String name, String value) {
		properties.put(name, value);
	}

}
