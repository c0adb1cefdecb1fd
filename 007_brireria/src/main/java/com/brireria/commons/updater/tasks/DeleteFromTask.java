/*
 * Deletes rows from table.name, limited by where.clause when that property is non-empty. An absent
 * or empty clause deletes every row.
 */
package com.brireria.commons.updater.tasks;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

public class DeleteFromTask extends AbstractTask {
	private static Logger logger = Logger.getLogger(DeleteFromTask.class);
	
	@Override
	protected void execute(Connection conn) throws SQLException {
		
		StringBuilder sql = new StringBuilder();
		String where = properties.get("where.clause");
		sql.append("delete from ");
		sql.append(properties.get("table.name"));
		if(where != null && !where.isEmpty()) {
			sql.append(" where ");
			sql.append(where);
		}
		Statement st = conn.createStatement();
		try {
			// The single statement is sent as a one-item batch. The finally block closes the
			// statement whether or not the batch succeeds.
			st.addBatch(sql.toString());
			logger.info("sql: "+sql.toString());
			st.executeBatch();
		} finally {
			st.close();
		}
	}

}
