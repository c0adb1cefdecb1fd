/*
 * Reports whether the table named by the "value" property exists. It picks a count query by JDBC
 * driver name and returns true for any count above zero.
 */
package com.brireria.commons.updater.conditions;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class TableExistsCondition extends AbstractCondition {
	
	/**
	 * Oracle compares TABLE_NAME exactly, so the value must match the stored name's case, and it
	 * counts only tables the connecting user owns. The SQL Server query lowers both sides and
	 * ignores case.
	 */
	private static String ORACLE_TABLE_LOOKUP_QUERY = "select count(*) from ALL_ALL_TABLES where TABLE_NAME = ? AND OWNER = USER";
	private static String MYSQL_TABLE_LOOKUP_QUERY = "SELECT COUNT(*) FROM information_schema.tables WHERE table_schema = DATABASE() and table_name = ?";
	private static String MSSQL_TABLE_LOOKUP_QUERY = "select count(*) from INFORMATION_SCHEMA.TABLES where lower(TABLE_NAME) = lower(?) ";
	
	public Boolean execute(Connection conn) throws SQLException {
		Boolean result = false;

		String driverName = conn.getMetaData().getDriverName().toLowerCase();
		String sql = "";
		if (driverName.contains("oracle")) {
			sql = ORACLE_TABLE_LOOKUP_QUERY;
		} else if (driverName.contains("mysql")) {
			sql = MYSQL_TABLE_LOOKUP_QUERY;
		} else if (driverName.contains("sql server")) {
			sql = MSSQL_TABLE_LOOKUP_QUERY;
		}

		PreparedStatement ps = conn.prepareStatement( sql );
		ps.setString(1, getProperty("value"));
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			int cnt = rs.getInt(1);
			if (cnt > 0) {
				result = true;
			}
		}
		rs.close();
		ps.close();
		return result;
	}

}
