/*
 * Carries the sort, paging, filter and free-text search settings of one grid request as a
 * serializable bean that by default sorts ascending, starts at result 1 and sets no page size.
 */
package com.brireria.core.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * One grid request: the sort field and order, the page (1-based first result and page size), the
 * filter conditions and an optional incremental search.
 */
public class FilterSettingsDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String sortBy;
	private boolean sortAsc = true;
	private int firstResult = 1;
	/**
	 * Defaults to Integer.MAX_VALUE, the largest int, so no page size applies until setMaxResults
	 * is called.
	 */
	private int maxResults = Integer.MAX_VALUE;
	/**
	 * Stays null until set, so getFilterConditions then returns null and not an empty collection.
	 */
	private ArrayList<BaseFilterConditionDTO> filterConditions;
	private IncrementalSearchConditionDTO incrementalSearchCondition;

	public String getSortBy() {
		return sortBy;
	}

	public void setSortBy(String sortBy) {
		this.sortBy = sortBy;
	}

	public boolean isSortAsc() {
		return sortAsc;
	}

	/**
	 * Returns the same flag as isSortAsc, so both the is and the get accessor forms find the
	 * property.
	 */
	public boolean getSortAsc() {
		return sortAsc;
	}

	public void setSortAsc(boolean sortAsc) {
		this.sortAsc = sortAsc;
	}

	public int getFirstResult() {
		return firstResult;
	}

	public void setFirstResult(int firstResult) {
		this.firstResult = firstResult;
	}

	public int getMaxResults() {
		return maxResults;
	}

	public void setMaxResults(int maxResults) {
		this.maxResults = maxResults;
	}

	public Collection<BaseFilterConditionDTO> getFilterConditions() {
		return filterConditions;
	}

	public void setFilterConditions(ArrayList<BaseFilterConditionDTO> filterConditions) {
		this.filterConditions = filterConditions;
	}

	public IncrementalSearchConditionDTO getIncrementalSearchCondition() {
		return incrementalSearchCondition;
	}

	public void setIncrementalSearchCondition(IncrementalSearchConditionDTO incrementalSearchCondition) {
		this.incrementalSearchCondition = incrementalSearchCondition;
	}
}
