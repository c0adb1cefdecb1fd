/*
 * Checked exception that carries a label string alongside its message; the label can be read or
 * replaced after construction, and the constructors without an explicit label reuse the message as
 * the label.
 */
package com.brireria.simulatorSNMP.exceptions;

/**
 * Exception for use on non existent OID Data object and empty OID's list.
 */

public class OIDBindingException extends Exception {

	private static final long serialVersionUID = 1L;

	private String label;

	public OIDBindingException() {
	}

	public OIDBindingException(String msg) {
		this(msg, msg);
	}

	public OIDBindingException(String msg, String label) {
		super(msg);
		this.label = label;
	}

	public OIDBindingException(String msg, Throwable cause) {
		this(msg, msg, cause);
	}

	public OIDBindingException(String msg, String label, Throwable cause) {
		super(msg, cause);
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
