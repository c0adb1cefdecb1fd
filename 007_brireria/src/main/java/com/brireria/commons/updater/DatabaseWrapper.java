/*
 * Keeps the VX_UPDATES bookkeeping table of an update runner. The constructor reads JDBC settings
 * from properties text that uses Hibernate keys, loads the driver and creates the table; later
 * calls upsert task rows or drop already-recorded tasks from a list. The hibernate.dialect value
 * picks the Oracle, MySQL or SQL Server SQL by substring match, and a dialect matching none of
 * them makes table creation run an empty batch and saving write nothing. createTable,
 * saveTasksToDb and evictOldTasks each get their connection through getConnection and close it
 * before returning, so the cached connection is reopened on the next call.
 */
package com.brireria.commons.updater;

import com.brireria.commons.updater.tasks.AbstractTask;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.tools.ant.filters.StringInputStream;

public class DatabaseWrapper {
	protected Logger logger = Logger.getLogger(this.getClass());

	/**
	 * Each DDL variant keys rows by (ID, APPLICATION), so one update id can be recorded once per
	 * application.
	 */
	private static String ORA_CREATE_TABLE = ""
			+ "CREATE TABLE VX_UPDATES ("
			+ "\"ID\"     NUMBER NOT NULL ENABLE,"
			+ "\"APPLICATION\"   VARCHAR2(32 BYTE) NOT NULL ENABLE,"
			+ "\"TYPE\"   VARCHAR2(255 BYTE),"
			+ "\"AUTHOR\" VARCHAR2(255 BYTE),"
			+ "\"STATUS\" VARCHAR2(255 BYTE)," + "\"TS_CREATE\" TIMESTAMP (6),"
			+ "\"TS_MOD\" TIMESTAMP (6),"
			+ "CONSTRAINT \"VX_UPDATES_PK\" PRIMARY KEY (\"ID\", \"APPLICATION\")" + ")";

	private static String MYSQL_CREATE_TABLE = "CREATE TABLE VX_UPDATES (ID     bigint(20) NOT NULL,"
			+ "TYPE   VARCHAR(255), AUTHOR VARCHAR(255), STATUS VARCHAR(255), APPLICATION VARCHAR(255),"
			+ "TS_CREATE DATETIME, TS_MOD DATETIME, "
			+ "CONSTRAINT VX_UPDATES_PK PRIMARY KEY (ID, APPLICATION))";

	private static String MSSQL_CREATE_TABLE = ""
			+ "CREATE TABLE [VX_UPDATES]("
			+ "[ID] [bigint] NOT NULL,"
			+ "[TYPE] [varchar] (255) NULL,"
			+ "[AUTHOR] [varchar](255) NULL,"
			+ "[STATUS] [varchar](255) NULL,"
			+ "[APPLICATION] [varchar](255) NOT NULL,"
			+ "[TS_CREATE] [datetime] NULL,"
			+ "[TS_MOD] [datetime] NULL,"
			+ "CONSTRAINT [PK_VX_UPDATES] PRIMARY KEY CLUSTERED("
			+ "\t[ID] ASC, "
			+ "[APPLICATION] ASC"
			+ ")WITH (PAD_INDEX  = OFF, STATISTICS_NORECOMPUTE  = OFF, IGNORE_DUP_KEY = OFF, ALLOW_ROW_LOCKS  = ON, ALLOW_PAGE_LOCKS  = ON) ON [PRIMARY]"
			+ ") ON [PRIMARY]";

	private String jdbcDriverClass;
	private String jdbcConnectionString;
	private String user;
	private String password;
	private String dialect;

	/**
	 * Cached connection shared by getConnection and openConnection; the methods below close it
	 * after each use.
	 */
	Connection conn;

	/**
	 * properties is the text of a .properties file. Construction throws if the driver class cannot
	 * be loaded, or if table creation fails for any reason other than the table already existing.
	 */
	public DatabaseWrapper(String properties) throws Exception {
		Properties props = new Properties();
		props.load(new StringInputStream(properties));

		jdbcDriverClass = (String) props.get("hibernate.connection.driver_class");
		jdbcConnectionString = (String) props
				.get("hibernate.connection.url");
		user = (String) props.get("hibernate.connection.username");
		password = (String) props.get("hibernate.connection.password");
		dialect = props.getProperty("hibernate.dialect"); // selects the SQL
															// variant used
		Class.forName(jdbcDriverClass);
		createTable();
	}

	protected void openConnection() throws SQLException {
		conn = DriverManager.getConnection(
				jdbcConnectionString, user,
				password);
	}

	/**
	 * Writes one row per task. A new (ID, APPLICATION) is inserted with the same timestamp in
	 * TS_CREATE and TS_MOD; an existing one gets only TS_MOD and STATUS updated. A task whose
	 * statement fails is logged and skipped so the others are still written, while a failure
	 * outside the loop, such as no connection, is rethrown.
	 */
	public void saveTasksToDb(Collection<AbstractTask> tasks) {
		Connection conn = null;
		PreparedStatement st = null;
		try {
			conn = getConnection();
			if (this.dialect.contains("Oracle")) {
				// Parameters 1-2 are the match key, 3-4 the update values and 5-11 the insert
				// values, so id and application are bound twice. For example, task 7 of
				// application "core" binds 7 and "core" at positions 1, 2, 5 and 6.
				String sql = "MERGE INTO VX_UPDATES a USING dual ON ( a.ID=? AND a.APPLICATION=?)"
						+ " WHEN MATCHED THEN UPDATE SET a.TS_MOD = ?, a.STATUS = ? "
						+ "  WHEN NOT MATCHED THEN  INSERT (ID, APPLICATION, TYPE, AUTHOR, STATUS, TS_CREATE, TS_MOD) values(?,?,?,?,?,?,?)";
				st = conn.prepareStatement(sql);
				for (AbstractTask task : tasks) {
					try {
						st.setLong(1, task.id);
						st.setString(2, task.application);

						Timestamp ts = new Timestamp(new Date().getTime());
						st.setTimestamp(3, ts);
						st.setString(4, task.status);

						st.setLong(5, task.id);
						st.setString(6, task.application);
						st.setString(7, task.type);
						st.setString(8, task.author);
						st.setString(9, task.status);
						st.setTimestamp(10, ts);
						st.setTimestamp(11, ts);

						st.executeUpdate();
						logger.debug("Merged data for updateId =" + task.id);
					} catch (Throwable t) {
						logger.error("Merged failed for updateId =" + task.id,
								t);
					}
				}
			} else if (this.dialect.contains("MySQL")) {
				// Here the insert values come first (1-7) and the duplicate-key update values last
				// (8-9), unlike the MERGE forms.
				String sql = "INSERT INTO VX_UPDATES (ID, APPLICATION, TYPE, AUTHOR, STATUS, TS_CREATE, TS_MOD) values(?,?,?,?,?,?,?) "
						+ " ON DUPLICATE KEY "
						+ " UPDATE TS_MOD = ?, STATUS = ?";
				// getConnection returns the connection opened above while it is still open, so no
				// second connection is opened.
				conn = getConnection();
				st = conn.prepareStatement(sql);
				for (AbstractTask task : tasks) {
					try {
						Timestamp ts = new Timestamp(new Date().getTime());
						st.setLong(1, task.id);
						st.setString(2, task.application);
						st.setString(3, task.type);
						st.setString(4, task.author);
						st.setString(5, task.status);

						st.setTimestamp(6, ts);
						st.setTimestamp(7, ts);

						st.setTimestamp(8, ts);
						st.setString(9, task.status);

						st.executeUpdate();
						logger.debug("Merged data for updateId =" + task.id);
					} catch (Throwable t) {
						logger.error("Merged failed for updateId =" + task.id,
								t);
					}
				}
			} else if (this.dialect.contains("SQLServerDialect")) {
				String sql = "MERGE VX_UPDATES AS TARGET "
						+ " USING (select ? as ID, ? as APPLICATION) AS SOURCE "
						+ " ON (TARGET.ID = SOURCE.ID AND TARGET.APPLICATION = SOURCE.APPLICATION ) "
						+ " WHEN MATCHED THEN "
						+ " UPDATE SET TARGET.TS_MOD = ?, TARGET.STATUS = ? "
						+ " WHEN NOT MATCHED THEN "
						+ " INSERT (ID, APPLICATION, TYPE, AUTHOR, STATUS, TS_CREATE, TS_MOD) values(?,?,?,?,?,?,?);";
				conn = getConnection();
				st = conn.prepareStatement(sql);
				for (AbstractTask task : tasks) {
					try {
						Timestamp ts = new Timestamp(new Date().getTime());
						// ON
						st.setLong(1, task.id);
						st.setString(2, task.application);
						// UPDATE
						st.setTimestamp(3, ts);
						st.setString(4, task.status);
						// INSERT
						st.setLong(5, task.id);
						st.setString(6, task.application);
						st.setString(7, task.type);
						st.setString(8, task.author);
						st.setString(9, task.status);

						st.setTimestamp(10, ts);
						st.setTimestamp(11, ts);

						st.executeUpdate();
						logger.debug("MSSQL merged data for updateId ="
								+ task.id);
					} catch (Throwable t) {
						logger.error("MSSQL merged failed for updateId ="
								+ task.id, t);
					}
				}
			}
		} catch (Throwable t) {
			logger.error(t,t);
			// the caller must not take the tasks for recorded
			throw new RuntimeException("saveTasksToDb failed", t);
		} finally {
			if (st != null) {
				try {
					st.close();
				} catch (SQLException e) {
					logger.warn(e);
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					logger.warn(e);
				}
			}
		}
	}

	/**
	 * Removes from tasks, in place, each task that already has a VX_UPDATES row with its id and
	 * application. A recorded task stays when runatstartup is not "0", or when runiffailed is "1"
	 * and the row status is "failed". Example: a row (5, "core", "failed") removes task 5/"core"
	 * with runatstartup "0" and runiffailed "0", but keeps it when runiffailed is "1".
	 */
	public void evictOldTasks(List<AbstractTask> tasks) throws Exception {
		Connection conn = null;
		Statement st = null;
		ResultSet rs = null;

		try {
			ArrayList<AbstractTask> tasksToRemove = new ArrayList<AbstractTask>();
			String sql = "select ID, APPLICATION, STATUS from VX_UPDATES order by ID";
			conn = getConnection();
			st = conn.createStatement();
			rs = st.executeQuery(sql);

			while (rs.next()) {
				Long id = rs.getLong(1);
				String app = rs.getString(2);
				String status = rs.getString(3);

				if (app == null) { // because of primary key, "" is used instead
									// of null
					app = "";
				}

				for (AbstractTask task : tasks) {
					if (id.equals(task.id) && app.equals(task.application)) {
						if (task.runatstartup.equals("0")) { // avoid removing
																// scripts
																// intended for
																// running at
																// startup
							if (task.runiffailed.equals("1")
									&& status.equals("failed")) { // avoid
																	// removing
																	// failed
																	// scripts
																	// with
																	// runiffailed=1
								// skip failed
							} else {
								tasksToRemove.add(task);
								// Only the first matching task is taken for this row; removeAll
								// later drops every list element equal to any collected task.
								break;
							}
						}
					}
				}
			}
			logger.debug(String.format("Tasks to remove: %d", tasksToRemove.size()));
			tasks.removeAll(tasksToRemove);
		} catch (Throwable t) {
			logger.error(t,t);
			throw new Exception("evictOldTasks failed", t);
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					logger.warn(e);
				}
			}
			if (st != null) {
				try {
					st.close();
				} catch (SQLException e) {
					logger.warn(e);
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					logger.warn(e);
				}
			}
		}
	}

	/**
	 * Opens a new connection only when none is cached or the cached one is closed; callers share
	 * the same object, so closing it affects every holder.
	 */
	public Connection getConnection() throws SQLException {
		Connection result = null;
		if (conn == null || conn.isClosed()) {
			openConnection();
			result = conn;
		} else {
			result = conn;
		}
		return result;
	}
	
	/**
	 * Runs the dialect's CREATE TABLE as a batch. An Oracle ORA-00955 error or a message saying
	 * the table or object already exists counts as the table being present, and startup goes on;
	 * any other error is rethrown.
	 */
	protected void createTable() throws Exception {
		Connection conn = null;
		try {
			conn = getConnection();
			Statement st = conn.createStatement();
			if (this.dialect.contains("Oracle")) {
				st.addBatch(ORA_CREATE_TABLE);
				logger.info("createSql=" + ORA_CREATE_TABLE);
			} else if (this.dialect.contains("MySQL")) {
				st.addBatch(MYSQL_CREATE_TABLE);
				logger.info("createSql=" + MYSQL_CREATE_TABLE);
			} else if (this.dialect.contains("SQLServerDialect")) {
				st.addBatch(MSSQL_CREATE_TABLE);
				logger.info("createSql=" + MSSQL_CREATE_TABLE);
			}
			st.executeBatch();
			logger.info("VX_UPDATES table created");
		} catch (Throwable t) {
			if (t.getMessage().contains("ORA-00955")
					|| t.getMessage().contains("already exists")
					|| t.getMessage().contains(
							"There is already an object named")) {
				// table already exists
				logger.info("VX_UPDATES table already exists");
			} else {
				logger.error(t,t);
				throw new Exception("create VX_UDPATES table failed", t);
			}
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					logger.warn(e);
				}
			}
		}
	}
}
