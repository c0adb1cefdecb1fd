/*
 * Reports whether a constraint named by the "value" property exists. It runs a count query picked
 * by the JDBC driver name and treats a count above zero as true.
 */
package com.brireria.commons.updater.conditions;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ConstraintExistsCondition extends AbstractCondition {

	private static String ORACLE_CONSTRAINT_LOOKUP_QUERY = "select count(*) from all_constraints where constraint_name = ? and owner = USER";
	private static String MYSQL_CONSTRAINT_LOOKUP_QUERY = "SELECT count(*) FROM information_schema.table_constraints WHERE CONSTRAINT_SCHEMA = DATABASE() AND CONSTRAINT_NAME = ?";
	/**
	 * Only this SQL Server query lowers both sides, so its name match ignores case. The Oracle
	 * query compares the name as given and sees only constraints the connecting user owns.
	 */
	private static String MSSQL_CONSTRAINT_LOOKUP_QUERY = "select count(*) from INFORMATION_SCHEMA.TABLE_CONSTRAINTS where lower(CONSTRAINT_NAME) = lower(?) ";

	public Boolean execute(Connection conn) throws SQLException {
		Boolean result = false;

		String driverName = conn.getMetaData().getDriverName().toLowerCase();
		String sql = "";
		if (driverName.contains("oracle")) {
			sql = ORACLE_CONSTRAINT_LOOKUP_QUERY;
		} else if (driverName.contains("mysql")) {
			sql = MYSQL_CONSTRAINT_LOOKUP_QUERY;
		} else if (driverName.contains("sql server")) {
			sql = MSSQL_CONSTRAINT_LOOKUP_QUERY;
		}

		PreparedStatement ps = conn.prepareStatement(sql);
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
