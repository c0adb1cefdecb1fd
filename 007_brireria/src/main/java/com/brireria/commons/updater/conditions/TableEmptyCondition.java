/*
 * True when SELECT COUNT(*) on the table named by the "value" property, optionally narrowed by the
 * "where.clause" property, returns zero.
 */
package com.brireria.commons.updater.conditions;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

public class TableEmptyCondition extends AbstractCondition {
	private static Logger logger = Logger.getLogger(TableEmptyCondition.class);
	
	public Boolean execute(Connection conn) throws SQLException {
		Boolean result = false;

		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery( getSql() );
		rs.next();
		result = rs.getInt(1) == 0;

		rs.close();
		stmt.close();
		return result;
	}
	
	private String getSql() {
		String sql = "SELECT COUNT(*) FROM " + getProperty( "value" );
		// Example: value "users" with where.clause "active = 1" gives SELECT COUNT(*) FROM users
		// WHERE active = 1.
		if (getProperty("where.clause") != null) {
			sql += " WHERE " + getProperty("where.clause");
		}
		logger.info("sql: " + sql.toString());
		return sql;
	}
}
