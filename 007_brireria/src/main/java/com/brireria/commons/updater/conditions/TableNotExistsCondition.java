/*
 * Inverts TableExistsCondition, so it is true when the named table's lookup count is zero.
 */
package com.brireria.commons.updater.conditions;

import java.sql.Connection;
import java.sql.SQLException;

public class TableNotExistsCondition extends TableExistsCondition {

	public Boolean execute(Connection conn) throws SQLException {
		return ! super.execute(conn);
	}
}
