/*
 * Inverts TableEmptyCondition, so it is true when the counted rows, with any where clause, are
 * above zero.
 */
package com.brireria.commons.updater.conditions;

import java.sql.Connection;
import java.sql.SQLException;

public class TableNotEmptyCondition extends TableEmptyCondition {

	public Boolean execute(Connection conn) throws SQLException {
		return ! super.execute(conn);
	}
}
