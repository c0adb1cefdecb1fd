/*
 * Shared string constants for the updater tasks; InsertRowTask checks col.values for BLOB_PREFIX
 * to choose prepared statements.
 */
package com.brireria.commons.updater.tasks;

/**
 * Defined constants for AbstractBlobSupportTask and similar classes.
 */
public class TaskConsts {
	public static final String BLOB_PREFIX = "{vx_updater_blob}";
	public static final String BLOB_SUFFIX = "{/vx_updater_blob}";
	public static final String FILE_PREFIX = "file://";
	public static final String LITERAL_MARK = "'";
	public static final String QUESTION_MARK = "?";
	public static final String COMMA = ",";
	public static final String SPACE = " ";
	
	/**
	 * Lowercase, matching the text the license task looks for in the lowercased driver name.
	 */
	public static final String ORACLE_DIALECT = "oracle";
	public static final String MYSQL_DIALECT = "mysql";
	public static final String MSSQL_DIALECT = "microsoft sql server";
}
