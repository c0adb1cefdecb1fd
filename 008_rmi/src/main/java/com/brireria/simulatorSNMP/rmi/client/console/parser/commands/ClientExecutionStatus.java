package com.brireria.simulatorSNMP.rmi.client.console.parser.commands;

import java.util.ArrayList;
import java.util.List;

/**
 * Objects of this class are used as a medium between execution on server side
 * with client-side printing.
 */
public class ClientExecutionStatus {

	private List<String> messages = new ArrayList<String>();
	/**
	 * Zero means success and -1 means failure. Only the constructors and addMessage set it, so a
	 * failure cannot be cleared.
	 */
	private int status;

	/**
	 * Default constructor of <code>ClientExecutionStatus</code>. Creates object
	 * with status OK.
	 */
	public ClientExecutionStatus() {
		status = 0;
	}

	/**
	 * Constructor of <code>ClientExecutionStatus</code> with execution error.
	 * 
	 * @param message
	 *            Text of the error.
	 */
	public ClientExecutionStatus(String message) {
		// A null message is stored as given, and getMessage later appends it as the text "null".
		this.messages.add(message);
		status = -1;
	}

	/**
	 * If <code>true</code> then command was executed successfully.
	 * 
	 * @return <code>true</code> when command was executed successfully,
	 *         <code>false</code> otherwise
	 */
	public boolean isExecutedCorrectly() {
		return status == 0;
	}

	/**
	 * Adds an error to the list.
	 * 
	 * @param message
	 *            Text of the error.
	 */
	public void addMessage(String message) {
		messages.add(message);
		// Any added message marks the status as failed, even text that is only informational.
		status = -1;
	}

	/**
	 * If execution was correct then status is OK. Otherwise method returns
	 * all collected messages, each followed by a comma and a new line.
	 * 
	 * @return OK when execution was correct, collected messages otherwise.
	 */
	public String getMessage() {
		// On success the stored messages are ignored, so this returns "OK" even when the list is
		// not empty.
		if (status == 0)
			return "OK";
		else {
			StringBuilder sb = new StringBuilder();
			for (String message : messages) {
				sb.append(message);
				// Every message gets a trailing comma and newline, including the last. Two
				// messages "a" and "b" give "a,\nb,\n".
				sb.append(",\n");
			}
			return sb.toString();
		}
	}
}
