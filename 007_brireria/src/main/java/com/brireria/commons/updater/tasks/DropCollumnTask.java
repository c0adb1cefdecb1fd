/*
 * Drops column.name from table.name with one ALTER TABLE statement sent as a one-item batch.
 */
package com.brireria.commons.updater.tasks;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

public class DropCollumnTask extends AbstractTask {
	private static Logger logger = Logger.getLogger(DropCollumnTask.class);
	
	@Override
	protected void execute(Connection conn) throws SQLException {
		// With table.name "t" and column.name "c", the built statement is "alter table t drop
		// column c".
		StringBuilder sql = new StringBuilder();
		sql.append("alter table ");
		sql.append(properties.get("table.name"));
		sql.append(" drop column ");
		sql.append(properties.get("column.name"));
		Statement st = conn.createStatement();
		st.addBatch(sql.toString());
		logger.info("sql: "+sql.toString());
		st.executeBatch();
	}
}
