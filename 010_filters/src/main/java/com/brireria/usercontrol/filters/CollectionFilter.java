package com.brireria.usercontrol.filters;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Keeps the members of a collection that pass the test, in their order.
 */
public abstract class CollectionFilter<T> {

	public abstract boolean passes(T object);

	public Collection<T> filter(Collection<T> collection) {
		Collection<T> result = new ArrayList<>();
		for (T object : collection) {
			if (passes(object)) {
				result.add(object);
			}
		}
		return result;
	}
}
