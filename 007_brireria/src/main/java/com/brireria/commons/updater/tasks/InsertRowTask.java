/*
 * Inserts one row whose table, column list and value list come from task properties. execute
 * stores them in fields, then takes the superclass's prepared path when the values hold a blob
 * marker and a literal SQL batch otherwise.
 */
package com.brireria.commons.updater.tasks;

import static com.brireria.commons.updater.tasks.TaskConsts.BLOB_PREFIX;
import static com.brireria.commons.updater.tasks.TaskConsts.COMMA;
import static com.brireria.commons.updater.tasks.TaskConsts.QUESTION_MARK;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

public class InsertRowTask extends AbstractBlobSupportTask {
	private static Logger logger = Logger.getLogger(InsertRowTask.class);
	
	private String tableNameParam;
	private String namesParam;
	private String valuesParam;
	
	@Override
	protected void execute(Connection conn) throws SQLException {
		tableNameParam = properties.get("table.name");
		namesParam = properties.get("col.names");
		valuesParam = properties.get("col.values");
		
		prepareValues(valuesParam);
		// Tested on the raw col.values text, so one marker anywhere sends the whole row through
		// prepared statements.
		if (valuesParam.contains(BLOB_PREFIX))
			executePrepared(conn);
		else
			executeBatch(conn);
	}

	@Override
	protected void executeBatch(Connection conn) throws SQLException {
		StringBuilder sql = new StringBuilder();
		sql.append("insert into ").append(tableNameParam).append("(").append(namesParam);
		// Values go in verbatim and must already be SQL literals: 'a',2 gives values ('a',2).
		sql.append(") values (").append(valuesParam).append(")");
		
		Statement st = conn.createStatement();
		st.addBatch(sql.toString());
		logger.debug("sql: "+ sql.toString());
		st.executeBatch();
	}

	@Override
	protected String constructStatement() {
		StringBuilder sql = new StringBuilder();
		sql.append("insert into ").append(tableNameParam).append("(").append(namesParam);
		sql.append(") values (");
		// Three entries in colValues give (?,?,?); the last placeholder closes the parenthesis
		// instead of adding a comma.
		for (int i = 0; i < colValues.size(); i++) {
			sql.append(QUESTION_MARK);
			if (colValues.size() > i + 1)
				sql.append(COMMA);
			else
				sql.append(")");
		}
		return sql.toString();
	}
}
