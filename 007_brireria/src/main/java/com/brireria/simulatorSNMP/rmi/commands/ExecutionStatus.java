package com.brireria.simulatorSNMP.rmi.commands;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Result of a command executed by the simulator and sent over RMI. Status 0 means
 * success; any other value is an error code. Errors map a field (or OID) to its message key.
 */
public class ExecutionStatus implements Serializable {

	private static final long serialVersionUID = -3657412146725131022L;

	private int status;

	private Map<String, String> errors = new LinkedHashMap<String, String>();

	public ExecutionStatus() {
	}

	/**
	 * @param errorCode the error code
	 */
	public ExecutionStatus(int errorCode) {
		this.status = errorCode;
	}

	/**
	 * @return <code>true</code> when the status is 0
	 */
	public boolean isExecutedCorrectly() {
		return status == 0;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Map<String, String> getErrors() {
		return errors;
	}

	public void setErrors(Map<String, String> errors) {
		this.errors = errors;
	}

	/**
	 * @param field the field or OID the message is about
	 * @param message the message key
	 */
	public void addMessage(String field, String message) {
		errors.put(field, message);
	}

	/**
	 * @return OK on success, otherwise the status code and every "field: message" on its own line
	 */
	public String getMessage() {
		if (isExecutedCorrectly()) {
			return "OK";
		}
		StringBuilder sb = new StringBuilder("Error " + status);
		for (Map.Entry<String, String> e : errors.entrySet()) {
			sb.append("\n").append(e.getKey()).append(": ").append(e.getValue());
		}
		return sb.toString();
	}
}
