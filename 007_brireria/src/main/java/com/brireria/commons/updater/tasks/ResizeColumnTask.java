/*
 * Changes a column to VARCHAR with the size in new.size. It uses SQL Server's ALTER COLUMN form
 * when the lowercased driver name contains sql server, and the MODIFY form otherwise.
 */
package com.brireria.commons.updater.tasks;

import com.brireria.commons.updater.conditions.DialectCondition;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

public class ResizeColumnTask extends AbstractTask {
	private static Logger logger = Logger.getLogger(ResizeColumnTask.class);

	@Override
	protected void execute(Connection conn) throws SQLException {
		DatabaseMetaData dmd = conn.getMetaData();
		String driver = dmd.getDriverName().toLowerCase();
		if (driver.contains("sql server")) {
			StringBuilder sql = new StringBuilder();
			// Properties are appended verbatim; a missing one appears as the text null.
			sql.append("alter table ").append(properties.get("table.name"));
			sql.append(" alter column ").append(properties.get("column.name"));
			sql.append(" VARCHAR(").append(properties.get("new.size")).append(")");

			Statement st = conn.createStatement();
			// Sent as a batch holding one statement.
			st.addBatch(sql.toString());
			logger.info("sql: " + sql.toString());
			st.executeBatch();
		} else {
			StringBuilder sql = new StringBuilder();
			sql.append("alter table ").append(properties.get("table.name"));
			sql.append(" modify ").append(properties.get("column.name"));
			// On Oracle the size gets CHAR length semantics: USERS, NAME and 200 give alter table
			// USERS modify NAME VARCHAR(200 CHAR).
			sql.append(" VARCHAR(").append(properties.get("new.size"));
			DialectCondition dc = new DialectCondition();
			dc.registerProperty("value", "oracle");
			if (dc.execute(conn))
				sql.append(" CHAR");
			sql.append(")");

			Statement st = conn.createStatement();
			st.addBatch(sql.toString());
			logger.info("sql: " + sql.toString());
			st.executeBatch();
		}
	}
}
