/*
 * Describes one free-text search as the fields to look in, the text to find and a case-sensitivity
 * flag, kept as a serializable bean.
 */
package com.brireria.core.dto;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Free-text search: an object matches when any of the search fields contains the search text.
 */
public class IncrementalSearchConditionDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as an empty list so fields can be added without a null check, though setSearchFields
	 * may still put null here.
	 */
	private ArrayList<String> searchFields = new ArrayList<>();
	private String searchText;
	private boolean caseSensitive;

	public ArrayList<String> getSearchFields() {
		return searchFields;
	}

	public void setSearchFields(ArrayList<String> searchFields) {
		this.searchFields = searchFields;
	}

	public String getSearchText() {
		return searchText;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}

	public boolean getCaseSensitive() {
		return caseSensitive;
	}

	public void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}
}
