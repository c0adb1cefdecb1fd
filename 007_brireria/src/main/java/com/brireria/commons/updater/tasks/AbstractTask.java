/*
 * Base class for update tasks. It holds the values the factory copies from XML (id, type, author,
 * run flags, application, properties, conditions) and runs the work through process. process
 * checks the conditions in registration order and calls the subclass's execute only when all of
 * them pass. It records the outcome in status and closes the connection in every case. compareTo
 * and equals both identify a task by id and then by application.
 */
package com.brireria.commons.updater.tasks;

import com.brireria.commons.updater.INode;
import com.brireria.commons.updater.conditions.AbstractCondition;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public abstract class AbstractTask implements Comparable<AbstractTask>, INode {

	private Logger logger = Logger.getLogger(getClass());

	/**
	 * id stays null until setId runs. The other fields start with defaults that the setters keep
	 * when given null or empty input.
	 */
	public Long id;
	public String type;
	public String author = "unknown";
	public String runatstartup = "0";
	public String runiffailed = "0";
	/**
	 * process replaces this with "executed ok", "executed ok: cond. not met" or "failed".
	 */
	public String status = "new";
	public String application = "unspecified";
	public Map<String, String> properties = new HashMap<String, String>();
	public Collection<AbstractCondition> conditions = new ArrayList<AbstractCondition>();

	public void registerCondition(AbstractCondition condition) {
		conditions.add(condition);
	}

	/**
	 * Processes this update task and updates the <code>status</code>
	 * property of this task so it contains information whether it was
	 * performed successfully or not. The connection is closed afterwards.
	 * 
	 * @param conn
	 *            a database connection the update task should use for operation
	 */
	public void process(Connection conn) {
		logger.info("executing task id=" + id);

		// Throwable is caught, so any exception or error, including one from a condition, ends as
		// status "failed" instead of reaching the caller, which must read status to learn the
		// outcome.
		try {
			if (validCondtions(conn)) {
				logger.info("conditions met");
				execute(conn);
				status = "executed ok";
			} else {
				logger.info("conditions not met");
				status = "executed ok: cond. not met";
			}
			logger.info("task id=" + id + " completed ok");

		} catch (Throwable t) {
			logger.error("task " + id + " failed", t);
			status = "failed";
		} finally {
			// The connection is closed whatever the outcome, so the caller cannot reuse it after
			// process. A failure to close is only logged as a warning.
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					logger.warn(e);
				}
			}
		}
	}

	protected abstract void execute(Connection conn) throws SQLException;

	/**
	 * Stops at the first condition that returns false. An empty list yields true, so a task
	 * without conditions always runs execute.
	 */
	public Boolean validCondtions(Connection conn) throws SQLException {
		for (AbstractCondition cond : conditions) {
			if (!cond.execute(conn)) {
				return false;
			}
		}
		return true;
	}

	public void print() {
		logger.debug("id          = " + id);
		logger.debug("type        = " + type);
		logger.debug("application = " + application);
		logger.debug("runatstartup   = " + runatstartup);
		logger.debug("runiffailed   = " + runiffailed);
		logger.debug("properties : ");
		if (!properties.isEmpty()) {
			for (String key : properties.keySet()) {
				logger.debug(String.format("  name = %1$-20s value = %2$s", key,
						properties.get(key)));
			}
		} else {
			logger.debug("  empty");
		}
	}

	@Override
	public int compareTo(AbstractTask o) {
		// A null id sorts before a non-null one, and two null ids compare equal. Ids 5 and 3 give
		// 5-3=2, a positive result. Equal ids fall back to comparing applications, with null
		// treated as "", so (7,"a") against (7,"b") gives -1.
		Long tmp = 0L;

		if (id != null && o.id == null) {
			tmp = 1L;
		} else if (id != null && o.id != null) {
			tmp = id - o.id;
			if (tmp == 0) {
				String thisApp = application == null ? "" : application;
				String oApp = o.application == null ? "" : o.application;
				tmp = (long) thisApp.compareTo(oApp);
			}
		} else if (o.id != null) {
			tmp = -1L;
		}
		return tmp.intValue();
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setId(String id, File file) {
		// Long.valueOf also throws, with NumberFormatException, for a non-numeric id such as "1a".
		if (id == null || id.isEmpty()) {
			throw new IllegalStateException("Missing id for taskNode in "
					+ file);
		}

		this.id = Long.valueOf(id);
	}

	public void setAuthor(String author) {
		// Null or empty input keeps the default "unknown". The two run-flag setters below behave
		// the same way, keeping "0".
		if (author != null && !author.isEmpty()) {
			this.author = author;
		}
	}

	public void setApplication(String application) {
		// Only null is ignored here, so an empty string replaces "unspecified".
		if (application != null) {
			this.application = application;
		}
	}

	public void setRunatstartup(String runatstartup) {
		if (runatstartup != null && !runatstartup.isEmpty()) {
			this.runatstartup = runatstartup;
		}
	}

	public void setRuniffailed(String runiffailed) {
		if (runiffailed != null && !runiffailed.isEmpty()) {
			this.runiffailed = runiffailed;
		}
	}

	public String getProperty(String name) {
		return properties.get(name);
	}

	/**
	 * A name that is already present has its value overwritten.
	 */
	public void registerProperty(String name, String value) {
		properties.put(name, value);
	}

	/**
	 * Uses the same id-then-application key as compareTo. null fields match only null fields.
	 */
	public boolean equals(Object o) {

		if (!(o instanceof AbstractTask)) {
			return false;
		}

		boolean result = true;

		AbstractTask task = (AbstractTask) o;

		result = result
				&& ((id == null && task.id == null)
						|| (id != null
								&& task.id != null && id.equals(task.id)));
		result = result
				&& ((application == null && task.application == null)
						|| (application != null
								&& task.application != null && application
								.equals(task.application)));

		return result;
	}
	
	/**
	 * Returns the remainder of each key that starts with the prefix, so a hypothetical prefix
	 * "sql." with key "sql.abc" yields "abc". The order follows HashMap iteration and is
	 * unspecified.
	 */
	protected List<String> getDialects(String prefix) {
		ArrayList<String> result = new ArrayList<String>();
		for(String key : properties.keySet()) {
			if(key.startsWith(prefix)) {
				String dialect = key.substring(prefix.length());
				result.add(dialect);
			}
		}
		return result;
	}
	
	public Boolean dialectMatch(Connection conn,String dialect) throws SQLException {
		// Only the driver name is lowercased, so dialect must be given in lowercase. The test is a
		// substring match: "abc" matches a driver named "ABC JDBC Driver".
		String driverName = conn.getMetaData().getDriverName().toLowerCase();
		return driverName.contains(dialect);
	}
}
