/*
 * Reports whether an index with the name in the "value" property exists. It picks a count query by
 * JDBC driver name, and a count above zero means true.
 */
package com.brireria.commons.updater.conditions;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class IndexExistsCondition extends AbstractCondition {

	private static String ORACLE_INDEX_LOOKUP_QUERY = "select count(*) from all_indexes where index_name = ? and owner = USER";
	private static String MYSQL_INDEX_LOOKUP_QUERY = "SELECT COUNT(*) FROM information_schema.statistics WHERE table_schema = DATABASE() AND index_name = ? ";
	/**
	 * On SQL Server the join to sys.tables keeps only indexes on tables, and the name compare
	 * ignores case. Oracle compares the name as given and sees only indexes the connecting user
	 * owns.
	 */
	private static String MSSQL_INDEX_LOOKUP_QUERY = "SELECT count(*) FROM sys.indexes i INNER JOIN sys.tables t ON i.object_id = t.object_id where lower(i.name) = lower(?) ";

	public Boolean execute(Connection conn) throws SQLException {
		Boolean result = false;

		String driverName = conn.getMetaData().getDriverName().toLowerCase();
		String sql = "";
		if (driverName.contains("oracle")) {
			sql = ORACLE_INDEX_LOOKUP_QUERY;
		} else if (driverName.contains("mysql")) {
			sql = MYSQL_INDEX_LOOKUP_QUERY;
		} else if (driverName.contains("sql server")) {
			sql = MSSQL_INDEX_LOOKUP_QUERY;
		}

		PreparedStatement ps = conn.prepareStatement(sql);
		// The bound "value" is the index name; MySQL looks in the current database only.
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
