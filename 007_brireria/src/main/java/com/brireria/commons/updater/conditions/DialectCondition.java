/*
 * True when the lower-cased JDBC driver name contains the "value" property, so that value should
 * be lower case, e.g. "mysql".
 */
package com.brireria.commons.updater.conditions;

import java.sql.Connection;
import java.sql.SQLException;

public class DialectCondition extends AbstractCondition {
	public Boolean execute(Connection conn) throws SQLException {
		String driverName = conn.getMetaData().getDriverName().toLowerCase();
		return driverName.contains( getProperty("value") );
	}

}
