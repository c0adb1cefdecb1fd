/*
 * Runs an SQL script from the classpath against a JDBC connection. The script text is read, each
 * placeholder key is swapped for its mapped value, and the text is cut at every "--NEXT_STATEMENT"
 * marker into statements that run one at a time. The placeholder map is the only state kept
 * between calls; setting it to null turns replacement off.
 */
package com.brireria.commons.updater;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.core.io.ClassPathResource;

public class BaseFilePopulator {
	protected Logger logger = Logger.getLogger(this.getClass());

	private Map<String, String> placeholdersMap = new HashMap<String, String>();

	/**
	 * The given connection is closed before this returns or throws, so callers must hand over one
	 * they no longer need. A failing statement stops the rest of the script.
	 */
	public void populateFromFile(ClassPathResource resourceFile, Connection conn)
			throws Throwable {
		try {
			// read file
			String content = "";
			// The resource is read through its stream, so it may be a file or lie in a jar; the
			// reader is closed when the script has been read.
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(
					resourceFile.getInputStream()))) {
				String line = null; 
				StringBuilder stringBuilder = new StringBuilder();
				String ls = System.getProperty("line.separator");

				while ((line = reader.readLine()) != null) {
					stringBuilder.append(line);
					stringBuilder.append(ls);
				}

				content = stringBuilder.toString();
				// replace CRLF
				content = content.replaceAll("\\r\\n", "\n");
			} catch (IOException e) {
				throw new RuntimeException(e);
			}

			if (placeholdersMap != null) {
				content = replacePlaceholders(content);
			}

			// split for single statements
			String[] queries = content.split("--NEXT_STATEMENT");

			if (queries != null) {
				for (String query : queries) {
					if (!query.isEmpty()
							&& !query.trim().isEmpty()) {
						logger.debug("execute stmt: " + query);
						Statement statement = null;
						// Any piece containing "call " or "CALL " goes through prepareCall, so
						// "CALL refresh_stats()" runs as a callable statement and all others as
						// plain statements.
						if (query.contains("call ") || query.contains("CALL ")) {
							CallableStatement cs = null;
							String storedProc = query;
							cs = conn.prepareCall(storedProc);
							cs.execute();
							cs.close();
						} else {
							statement = conn.createStatement();
							statement.execute(query);
							statement.close();
						}
					}
				}
				conn.close();
			}
		} finally {
			conn.close();
		}
	}

	private String replacePlaceholders(String content) {
		String result = content;
		if (placeholdersMap != null) {
			for (String key : placeholdersMap.keySet()) {
				String replacement = placeholdersMap.get(key);
				// Keys are replaced literally at every occurrence, not as regular expressions, in
				// the map's iteration order; null or empty keys and null values are skipped.
				if (key != null && !key.isEmpty() && replacement != null) {
					result = result.replace(key, replacement);
				}
			}
		}
		return result;
	}

	public Map<String, String> getPlaceholdersMap() {
		return placeholdersMap;
	}

	public void setPlaceholdersMap(Map<String, String> placeholdersMap) {
		this.placeholdersMap = placeholdersMap;
	}

}
