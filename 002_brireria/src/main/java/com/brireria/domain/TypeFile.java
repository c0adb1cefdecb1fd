package com.brireria.domain;

/**
 * A type file sent by the browser: its name (or, for a reload, the type id) and its content.
 */
public class TypeFile {

	private String name;
	private String content;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
