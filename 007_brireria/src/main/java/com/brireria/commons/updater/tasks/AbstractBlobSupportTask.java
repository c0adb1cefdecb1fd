package com.brireria.commons.updater.tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.springframework.core.io.ClassPathResource;

/**
 * Base for tasks whose values may be literals, integers or BLOBs loaded from files.
 */
public abstract class AbstractBlobSupportTask extends AbstractTask {
	private static final Logger logger = Logger
			.getLogger(AbstractBlobSupportTask.class);
	// Value string for the group of values that needs to be inserted into a
	// column
	protected ArrayList<String> colValues = null;

	/**
	 * Runs the task without a prepared statement; used when no value is a BLOB.
	 * 
	 * @param conn
	 *            the database connection
	 * @throws SQLException
	 */
	protected abstract void executeBatch(Connection conn) throws SQLException;

	/**
	 * 
	 * @return the SQL for the prepared statement
	 */
	protected abstract String constructStatement();
	
	// Values wrapped in {vx_updater_blob} markers are read from a file
	// (file:// prefix) or a classpath resource and bound as binary streams.
	protected void executePrepared(Connection conn) throws SQLException {

		// One BLOB marker is enough to force the prepared statement path for the whole row.
		boolean containsBlob = false;
		for (String col : colValues) {

			if (col.startsWith("{vx_updater_blob}")
					&& col.endsWith("{/vx_updater_blob}"))
				containsBlob = true;
		}

		// UpdateCollumnTask always takes the prepared path, even without BLOBs.
		if (!containsBlob && !(this instanceof UpdateCollumnTask)) {
			executeBatch(conn);
		} else {

			PreparedStatement statement = conn
					.prepareStatement(constructStatement());
			// The statement and the BLOB streams are closed once the update has run or failed.
			ArrayList<InputStream> streams = new ArrayList<InputStream>();
			try {
				// JDBC parameter indexes start at 1, so bind positions follow colValues order.
				int i = 1;
				for (String col : colValues) {
					// Quoted values are bound without their quotes, for example 'abc' becomes abc.
					if (col.startsWith("'") && col.endsWith("'")) {
						statement.setString(i, col.substring(1, col.length() - 1));
					} else if (col.startsWith("{vx_updater_blob}")
							&& col.endsWith("{/vx_updater_blob}")) {
						File file = null;
						InputStream is = null;
						try {
							if (col.startsWith("{vx_updater_blob}file://")) {

								file = new File(col.substring(
										("{vx_updater_blob}file://").length(), col
												.length()
												- ("{/vx_updater_blob}").length()));
								is = new FileInputStream(file);
								streams.add(is);
								// The length is cast to int, so files over about 2 GB give a wrong
								// length.
								statement.setBinaryStream(i, is, (int) file.length());
							} else {
								ClassPathResource cpr = new ClassPathResource(col
										.substring(
												("{vx_updater_blob}").length(),
												col.length()
														- ("{/vx_updater_blob}")
																.length()));

								// read through the resource's stream, which also works when it lies
								// in a jar
								is = cpr.getInputStream();
								streams.add(is);
								statement.setBinaryStream(i, is, (int) cpr.contentLength());

							}
						} catch (IOException e) {
							throw new SQLException("BLOB insertion error: file not found " + col, e);
						}
					} else {
						// Anything neither quoted nor a BLOB must parse as an integer, otherwise
						// NumberFormatException.
						statement.setInt(i, new Integer(col));
					}
					i++;
				}
				statement.executeUpdate();
			} finally {
				for (InputStream stream : streams) {
					try {
						stream.close();
					} catch (IOException e) {
						logger.warn(e);
					}
				}
				statement.close();
			}
		}

	}

	/**
	 * Splits on commas and spaces, so a quoted value with a space inside becomes two tokens.
	 */
	protected void prepareValues(String param) {
		colValues = new ArrayList<String>();
		for (StringTokenizer st = new StringTokenizer(param, ", "); st
				.hasMoreTokens();) {
			colValues.add(st.nextToken());
		}
	}

}
