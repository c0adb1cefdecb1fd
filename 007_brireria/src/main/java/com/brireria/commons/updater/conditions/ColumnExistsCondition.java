/*
 * Checks whether a table has a given column. The "value" property holds "table,column", and both
 * parts are trimmed and upper-cased. A count query is then chosen by JDBC driver name and run
 * against the catalog views.
 */
package com.brireria.commons.updater.conditions;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ColumnExistsCondition extends AbstractCondition {

	/**
	 * Oracle matches only tables owned by the connecting user and MySQL only the current database.
	 * The SQL Server query has no schema filter.
	 */
	private static String ORACLE_TABLE_COLUMN_LOOKUP_QUERY = "SELECT COUNT(*) FROM ALL_TAB_COLUMNS WHERE table_name = UPPER(?) AND column_name = UPPER(?) AND OWNER = USER";
	private static String MYSQL_TABLE_COLUMN_LOOKUP_QUERY = "SELECT COUNT(*) FROM information_schema.COLUMNS WHERE table_schema = DATABASE() AND upper(table_name) = ? AND upper(column_name) = ?";
	private static String MSSQL_TABLE_COLUMN_LOOKUP_QUERY = "select count(*) from INFORMATION_SCHEMA.COLUMNS where upper(table_name) = ? AND upper(column_name) = ?";

	private final int TABLE_INDEX = 0;
	private final int COLUMN_INDEX = 1;

	public Boolean execute(Connection conn) throws SQLException {
		Boolean result = false;
		String table = null;
		String tableColumn = null;
		String value = getProperty("value");
		if (value != null) {
			// Example: " orders , status" splits to [" orders ", " status"] and gives ORDERS and
			// STATUS; any parts past the second are ignored.
			String[] parameters = value.split(",");
			if (parameters.length > 1) {
				table = parameters[TABLE_INDEX].trim().toUpperCase();
				tableColumn = parameters[COLUMN_INDEX].trim().toUpperCase();
			}
		}
		// A null value, a value without a comma such as "orders," (split drops the trailing empty
		// part), or a blank part ends here with an exception rather than a false result.
		if (table == null || table.trim().isEmpty() || tableColumn == null
				|| tableColumn.trim().isEmpty()) {
			logger.error("Condition checking failed in order to insufficient parameters - expected [table_name, column_name].");
			throw new RuntimeException(
					"Condition checking failed in order to insufficient parameters - expected [table_name, column_name].");
		}
		String driverName = conn.getMetaData().getDriverName().toLowerCase();
		String sql = "";
		if (driverName.contains("oracle")) {
			sql = ORACLE_TABLE_COLUMN_LOOKUP_QUERY;
		} else if (driverName.contains("mysql")) {
			sql = MYSQL_TABLE_COLUMN_LOOKUP_QUERY;
		} else if (driverName.contains("sql server")) {
			sql = MSSQL_TABLE_COLUMN_LOOKUP_QUERY;
		}

		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setString(1, table);
		ps.setString(2, tableColumn);
		ResultSet rs = ps.executeQuery();
		// COUNT(*) yields one row, and any count above zero means the column exists.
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
