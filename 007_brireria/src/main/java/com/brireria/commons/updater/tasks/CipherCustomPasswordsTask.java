/*
 * Encrypts, in place, the values of one column in the rows selected by a where clause, using an
 * updatable result set. table.name, column.name and where.clause are inserted into the SELECT as
 * given. For each row whose first column holds a non-null CLOB or VARCHAR, encrypt turns the text
 * into DesEncrypter output encoded as Base64 and writes it back. Autocommit is switched off, so
 * all rows are committed together at the end.
 */
package com.brireria.commons.updater.tasks;

import com.brireria.commons.updater.utils.Base64;
import com.brireria.sso.crypto.DesEncrypter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.security.GeneralSecurityException;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

public class CipherCustomPasswordsTask extends AbstractTask {

	/**
	 * encrypt reads this field on every call, so changing it affects only later encryptions.
	 */
	public static String USER_DES_KEY = "CHANGEME";
	private static Logger logger = Logger
			.getLogger(CipherCustomPasswordsTask.class);
	/**
	 * A constant for the JDBC {@link java.sql.Types#CLOB} type.
	 */
	private static final int CLOB = 2005;
	/**
	 * A constant for the JDBC {@link java.sql.Types#VARCHAR} type.
	 */
	private static final int VARCHAR = 12;

	@Override
	protected void execute(Connection conn) throws SQLException {
		
		String tableName = properties.get("table.name");
		String columnName = properties.get("column.name");
		String whereClause = properties.get("where.clause");

		String pass = null;
		String passToEncrypt = null;

		// A scroll-sensitive, updatable result set is needed for updateString and updateRow to
		// write through to the table.
		Statement stmt = conn.createStatement(
				ResultSet.TYPE_SCROLL_SENSITIVE,
				ResultSet.CONCUR_UPDATABLE);

		// execute query
		ResultSet rs = stmt.executeQuery(String.format(
				"SELECT %s FROM %s WHERE %s", columnName, tableName,
				whereClause));
		ResultSetMetaData rsmd = rs.getMetaData();

		// Nothing is committed by this method if an exception occurs before the commit near the
		// end.
		conn.setAutoCommit(false);

		// iterate through rs
		while (rs.next()) {
			passToEncrypt = null;

			// get password
			if (rsmd.getColumnType(1) == CLOB
					&& rs.getClob(1) != null) {

				// The CLOB branch does not use updateString. It writes the encrypted text into the
				// Clob through a character stream starting at position 1.
				Clob clobData = rs.getClob(1);
				passToEncrypt = clobData.getSubString(1L,
						(int) rs.getClob(1).length());
				if (passToEncrypt != null) {
					pass = encrypt(passToEncrypt);

					Writer writerClob = clobData.setCharacterStream(1L);
					try {
						writerClob.write(pass);
						writerClob.flush();
						writerClob.close();
					} catch (Throwable e) {
						// Write failures are wrapped unchecked, and process catches them, setting
						// status to "failed".
						throw new RuntimeException(e);
					}
				}
			} else if (rsmd.getColumnType(1) == VARCHAR
					&& rs.getString(1) != null) {
				passToEncrypt = rs.getString(1);
				if (passToEncrypt != null) {
					pass = encrypt(passToEncrypt);
					// A VARCHAR value is replaced through the result set and saved by the
					// updateRow below.
					rs.updateString(1, pass);
				}
			}
			// apply change if necessary
			if(passToEncrypt != null) {
				// updateRow runs only when a value was read. Null values and column types other
				// than CLOB or VARCHAR are skipped with a debug message.
				logger.debug("Password encrypted");
				rs.updateRow();
			} else {
				logger.debug("No password to encrypt");			
			}
		}

		// close resultset
		rs.close();
		stmt.close();
		conn.commit();
		conn.close();
	}

	/**
	 * A new encrypter is built on every call. getBytes uses the platform default charset. Unlike
	 * the user-password task, the Base64 result is not trimmed.
	 */
	protected String encrypt(String password) {
		try {
			DesEncrypter encrypter = new DesEncrypter(USER_DES_KEY);
			ByteArrayInputStream input = new ByteArrayInputStream(
					password.getBytes());
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			encrypter.encrypt(input, output);
			return Base64.encode(output.toByteArray());
		} catch (GeneralSecurityException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
