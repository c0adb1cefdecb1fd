/*
 * Runs a SQL script from the classpath through BaseFilePopulator. It uses script.path.<dialect>
 * for the first dialect that matches the connection, and script.path otherwise.
 */
package com.brireria.commons.updater.tasks;

import com.brireria.commons.updater.BaseFilePopulator;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.core.io.ClassPathResource;

public class RunScriptTask extends AbstractTask {
	private static Logger logger = Logger.getLogger(RunScriptTask.class);

	@Override
	protected void execute(Connection conn) throws SQLException {
		ClassPathResource script = null;
		List<String> dialects = getDialects();
		for (String dialect : dialects) {
			if (dialectMatch(conn, dialect)) {
				String scriptName = properties.get("script.path." + dialect);
				script = new ClassPathResource(scriptName);
				logger.debug("task " + this.application + "." + this.id + " is using script " + scriptName + " (dialect: " + dialect + ").");
				break;
			}
		}
		if (script == null)
			script = new ClassPathResource(properties.get("script.path"));

		BaseFilePopulator populator = new BaseFilePopulator();
		try {
			// getFile needs the script on the file system, so a script packed in a jar fails here
			// before it runs; any error is rethrown unchecked.
			logger.info("running script: " + script.getFile().getAbsolutePath());
			populator.populateFromFile(script, conn);
			logger.info("script: " + script.getFile().getAbsolutePath() + " finished");
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns each suffix after script.path., e.g. oracle from script.path.oracle, in the map's
	 * iteration order, which decides the winner when several dialects match.
	 */
	protected List<String> getDialects() {
		ArrayList<String> result = new ArrayList<String>();
		for (String key : properties.keySet()) {
			if (key.startsWith("script.path.")) {
				String dialect = key.substring("script.path.".length());
				result.add(dialect);
			}
		}
		return result;
	}
}
