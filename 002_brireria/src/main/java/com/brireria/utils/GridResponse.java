package com.brireria.utils;

import java.util.Collection;

/**
 * One page of grid rows and the number of rows that passed the filter.
 */
public class GridResponse<T> {

	private Collection<T> data;
	private long count;

	public Collection<T> getData() {
		return data;
	}

	public void setData(Collection<T> data) {
		this.data = data;
	}

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}
}
