/*
 * Applies a BaseConditionFilter to a caller's collection for listing, counting and single-item
 * lookup. filterCollection sorts the collection in place with a GenericComparator, filters it,
 * then cuts one page out of the matches. filterCollectionCount runs the same filter without
 * sorting or paging. getBy finds an item by a long-valued property read through a no-argument
 * getter.
 */
package com.brireria.usercontrol.filters;

import com.brireria.core.dto.FilterSettingsDTO;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.sf.cglib.reflect.FastClass;
import net.sf.cglib.reflect.FastMethod;

/**
 * Service class to simplify filtering a list.
 *
 *
 * @param <T>
 *            The type of list members
 */
public class CollectionFilterHelper<T> {

	Class<T> baseClass;

	public CollectionFilterHelper(Class<T> baseClass) {
		this.baseClass = baseClass;
	}

	/**
	 * Filters a collection according due to settings passed.
	 * 
	 * @param collection
	 *            To filter
	 * @param filterSettings
	 *            Filtering filterSettings
	 * @return Filtered list
	 */
	public Collection<T> filterCollection(Collection<T> collection,
			FilterSettingsDTO filterSettings) {

		Collection<T> result = new ArrayList<>();

		GenericComparator<T> comparator = null;
		if (filterSettings != null)
			comparator = new GenericComparator<T>(baseClass,
					filterSettings.getSortBy(), filterSettings.isSortAsc());
		if (comparator != null) {
			// Sorts the caller's own collection, which must be a List, so the caller sees the new
			// order afterwards.
			Collections.sort((List<T>) collection, comparator);
		}
		// Without settings nothing is filtered or paged.
		if (filterSettings == null) {
			return new ArrayList<>(collection);
		}

		CollectionFilter<T> filter = new BaseConditionFilter<T>(
				filterSettings.getFilterConditions(),
				filterSettings.getIncrementalSearchCondition(), baseClass);

		// Paging: firstResult is 1-based and maxResults caps the page size. Example with
		// firstResult 3 and maxResults 2: matches 1 and 2 only advance i, matches 3 and 4 are
		// added, then counter reaches 3 and the loop stops.
		int counter = 1;
		int i = 1;
		for (T entity : filter.filter(collection)) {
			if (i < filterSettings.getFirstResult()
					|| counter > filterSettings.getMaxResults()) {
				i++;
			} else {
				result.add(entity);
				counter++;
			}
			// Stops as soon as the page is full, so remaining matches are not examined; with
			// maxResults 0, nothing is ever added.
			if (counter > filterSettings.getMaxResults()) {
				break;
			}
		}

		return result;
	}

	/**
	 * Filters a collection due to settings passed and returns the count of
	 * records that satisfy the settings passed.
	 * 
	 * @param collection
	 *            To filter
	 * @param filterSettings
	 *            Filtering filterSettings
	 * @return Number of records passing the filter
	 */
	public long filterCollectionCount(Collection<T> collection,
			FilterSettingsDTO filterSettings) {
		long count = 0;

		CollectionFilter<T> filter = new BaseConditionFilter<T>(
				filterSettings.getFilterConditions(),
				filterSettings.getIncrementalSearchCondition(), baseClass);
		// Counts every match, ignoring firstResult and maxResults.
		for (T entity : filter.filter(collection)) {
			count++;
		}

		return count;
	}

	/**
	 * Find and return one item from the list that has Id equal
	 * to passed.
	 * @param collection
	 *            To search
	 * @param id
	 *            The id to look for
	 * @return The first matching item, null if none
	 */
	public T getById(Collection<T> collection, long id) {
		return getBy(collection, id, "id");
	}

	/**
	 * Find and return one item from the list that has specified
	 * property equal to specified value. Property must be of type long.
	 * @param collection
	 *            To search
	 * @param id
	 *            The value to look for
	 * @param propertyName
	 *            Name of the property to compare
	 * @return The first matching item, null if none
	 */
	public T getBy(Collection<T> collection, long id, String propertyName) {
		// The getter is resolved on each call by capitalising the property name, so "id" becomes
		// "getId".
		FastClass clazz = FastClass.create(baseClass);
		final FastMethod method = clazz.getMethod("get"
				+ propertyName.substring(0, 1).toUpperCase()
				+ propertyName.substring(1), null);
		CollectionFilter<T> filter = new CollectionFilter<T>() {
			@Override
			public boolean passes(T object) {
				try {
					// The getter's result is unboxed to long, so it must return a Long; a getter
					// that throws makes the item a non-match.
					return (Long) method.invoke(object, null) == id;
				} catch (InvocationTargetException e) {
					return false;
				}
			}
		};
		// Returns the first match in the collection's iteration order, or null when none matches.
		Iterator<T> matches = filter.filter(collection).iterator();
		return matches.hasNext() ? matches.next() : null;
	}

}
