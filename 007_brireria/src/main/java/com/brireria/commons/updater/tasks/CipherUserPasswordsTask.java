/*
 * Encrypts every non-null user_pass value in the table named by table.name. It scans "SELECT
 * user_login, user_pass" through an updatable result set and writes each encrypted value back
 * before committing.
 */
package com.brireria.commons.updater.tasks;

import com.brireria.commons.updater.utils.Base64;
import com.brireria.sso.crypto.DesEncrypter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

public class CipherUserPasswordsTask extends AbstractTask {

	public static String USER_DES_KEY = "CHANGEME";
	private static Logger logger = Logger
			.getLogger(CipherUserPasswordsTask.class);

	@Override
	protected void execute(Connection conn) throws SQLException {
		String table = properties.get("table.name");

		Statement stmt = conn.createStatement(
				ResultSet.TYPE_SCROLL_SENSITIVE,
				ResultSet.CONCUR_UPDATABLE);

		// execute query
		ResultSet rs = stmt.executeQuery("SELECT user_login, user_pass FROM "
				+ table);

		// iterate through rs
		while (rs.next()) {

			// a user without a password is left as it is
			if (rs.getString(2) == null) {
				// A null password is skipped, so no row update is issued for it.
				continue;
			}

			// encrypt password
			String pass = encrypt(rs.getString(2));

			// update resultset
			logger.debug("Password encrypted");
			// Column 2 is user_pass in the fixed SELECT list. user_login is selected but never
			// read.
			rs.updateString(2, pass);

			// apply change
			rs.updateRow();
		}

		// close resultset
		rs.close();
		stmt.close();
		conn.commit();
		conn.close();
	}

	private String encrypt(String password) {
		try {
			DesEncrypter encrypter = new DesEncrypter(USER_DES_KEY);
			ByteArrayInputStream input = new ByteArrayInputStream(
					password.getBytes());
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			encrypter.encrypt(input, output);
			// trim strips any leading or trailing whitespace, such as a line break, from the
			// Base64 output before it is stored.
			return Base64.encode(output.toByteArray()).trim();
		} catch (GeneralSecurityException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
