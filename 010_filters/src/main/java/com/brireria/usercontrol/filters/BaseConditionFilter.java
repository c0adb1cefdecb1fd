/*
 * Decides whether one object passes a set of comparison conditions and an optional free-text
 * search. It reads the object's properties through no-argument getters found by name. Both
 * condition sets come from the constructor and stay fixed. passes ANDs the comparison result with
 * the search result and skips either part whose input is null. Getters are looked up once per
 * property name through a cached cglib FastClass, so one instance can test a whole collection.
 */
package com.brireria.usercontrol.filters;

import com.brireria.core.dto.BaseFilterConditionDTO;
import com.brireria.core.dto.IncrementalSearchConditionDTO;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import net.sf.cglib.reflect.FastClass;
import net.sf.cglib.reflect.FastMethod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class for basic filter implementation.
 */
public class BaseConditionFilter<T> extends CollectionFilter<T> {

	/**
	 * Comparison conditions, all of which must hold; null disables this check.
	 */
	private ArrayList<BaseFilterConditionDTO> baseFilterConditions;
	/**
	 * Text search that must match at least one listed field; null disables it.
	 */
	private IncrementalSearchConditionDTO incrementalSearchCondition;
	FastClass fastClass;
	private HashMap<String, FastMethod> getters = new HashMap<>();

	protected final Logger LOGGER = LogManager.getLogger(getClass());

	/**
	 * Implementation of basic condition collection filter.
	 * 
	 * @param baseFilterConditionCollection
	 *            The collection for filter conditions to apply
	 * @param incrementalSearchCondition
	 *            Incremental search condition to apply
	 * @param clazz
	 *            The type of filtered objects
	 */
	public BaseConditionFilter(Collection<BaseFilterConditionDTO> baseFilterConditionCollection, IncrementalSearchConditionDTO incrementalSearchCondition, Class<T> clazz) {
		// The passed collection must really be an ArrayList, or this cast throws
		// ClassCastException.
		this.baseFilterConditions = (ArrayList<BaseFilterConditionDTO>) baseFilterConditionCollection;
		this.incrementalSearchCondition = incrementalSearchCondition;
		fastClass = FastClass.create(clazz);
	}

	/**
	 * The main method for filter object.
	 */
	@Override
	public boolean passes(T object) {
		boolean result = true;
		if (baseFilterConditions != null) {
			result = passesBaseFilterCondition(object);
		}
		if (incrementalSearchCondition != null) {
			// The && short-circuits, so the search runs only when the comparison conditions
			// already passed.
			result = result && passesIncrementalSearch(object);
		}
		return result;
	}

	/**
	 * Method implements basic filter condition logic.
	 * 
	 * @param object
	 *            The object to be tested
	 * @return true or false, depending on whether object passes filter or not.
	 * 
	 */
	@SuppressWarnings("unchecked")
	private boolean passesBaseFilterCondition(T object) {
		boolean result = true;
		// Conditions are ANDed: once result turns false, no later condition can restore it, though
		// the loop still walks the rest.
		for (int i = 0; i < baseFilterConditions.size(); i++) {
			BaseFilterConditionDTO bfc = baseFilterConditions.get(i);
			FastMethod getter = getGetter(bfc.getDataField());

			Serializable value = null;
			try {
				value = (Serializable) getter.invoke(object, null);
			} catch (IllegalArgumentException e) {
				result = false;
				LOGGER.error(e, e);
				// A failing getter counts as a failed condition for this object rather than
				// aborting the whole filter.
				continue;
			} catch (InvocationTargetException e) {
				result = false;
				LOGGER.error(e, e);
				continue;
			}

			// A null property fails every operator except IS_NULL and IS_NOT_NULL.
			// Example: GT_OR_EQ with a property of 5 and a condition value of 5 gives compare 0,
			// so the object passes.
			switch (bfc.getOperator()) {

			// greater than
			case BaseFilterConditionDTO.GT:
				result = result && value != null
						&& compare(value, bfc.getValue()) > 0;
				break;

			// less than
			case BaseFilterConditionDTO.LT:
				result = result && value != null
						&& compare(value, bfc.getValue()) < 0;
				break;

			// greater than or equal
			case BaseFilterConditionDTO.GT_OR_EQ:
				result = result
						&& value != null
						&& (compare(value, bfc.getValue()) == 0 || compare(
								value, bfc.getValue()) > 0);
				break;

			// less than or equal
			case BaseFilterConditionDTO.LT_OR_EQ:
				result = result
						&& value != null
						&& (compare(value, bfc.getValue()) < 0 || compare(
								value, bfc.getValue()) == 0);
				break;

			// equal
			case BaseFilterConditionDTO.EQ:
				result = result && value != null
						&& compare(value, bfc.getValue()) == 0;

				break;

			// not equal
			case BaseFilterConditionDTO.NO_EQ:
				result = result && value != null
						&& compare(value, bfc.getValue()) != 0;
				break;

			// empty
			case BaseFilterConditionDTO.IS_NULL:
				result = result && value == null;
				break;

			// not empty
			case BaseFilterConditionDTO.IS_NOT_NULL:
				result = result && value != null;
				break;

			// contains
			case BaseFilterConditionDTO.STRING_CONTAINS:
				// Both the property and the condition value must be Strings, or the casts throw.
				result = result && value != null
						&& ((String) value).contains((String) bfc.getValue());
				break;

			// An unknown operator code rejects the object.
			default:
				result = false;
				break;
			}
		}
		return result;
	}

	/**
	 * Both values must be Comparable and of mutually comparable types, such as two Integers;
	 * otherwise a ClassCastException escapes.
	 */
	@SuppressWarnings("unchecked")
	private int compare(Serializable o1, Serializable o2) {
		Comparable v1 = (Comparable) o1;
		Comparable v2 = (Comparable) o2;

		return v1.compareTo(v2);
	}

	/**
	 * Method implements incremental search logic.
	 * 
	 * @param object
	 *            The object to be tested
	 * @return true or false, depending on whether object passes filter or not.
	 * 
	 */
	private boolean passesIncrementalSearch(T object) {
		// Fields are ORed: the object passes if any listed field contains the search text.
		boolean result = false;

		for (String searchField : this.incrementalSearchCondition
				.getSearchFields()) {

			FastMethod getter = getGetter(searchField);

			try {

				String value = null;

				Object invokeResult = getter.invoke(object, new Object[0]);

				if (invokeResult != null) {
					value = invokeResult.toString();
				}

				// A null property value cannot match and is skipped.
				if (value == null) {
					continue;
				} else {
					if (this.incrementalSearchCondition.getCaseSensitive()) {
						result = result
								|| value.contains(this.incrementalSearchCondition.getSearchText());
					} else {
						// Case-insensitive mode lowercases both sides, so the search text "ab"
						// matches the value "xAbc".
						value = value.toLowerCase();
						String searchText = this.incrementalSearchCondition
								.getSearchText().toLowerCase();
						result = result || value.contains(searchText);
					}
				}
			} catch (IllegalArgumentException e) {
				// A failing getter adds no match and keeps those of earlier fields.
				LOGGER.error(e, e);
			} catch (InvocationTargetException e) {
				LOGGER.error(e, e);
			}
		}

		return result;
	}
	
	/**
	 * Builds the getter name by capitalising the first letter, so "dataField" becomes
	 * "getDataField", and caches it per property; an empty property name makes substring throw.
	 */
	private FastMethod getGetter(String property){
		FastMethod getter = null;
		if (this.getters.containsKey(property)) {
			getter = this.getters.get(property);
		} else {
			String methodName = "get"
					+ property.substring(0, 1).toUpperCase()
					+ property.substring(1);
			getter = fastClass.getMethod(methodName, null);
			this.getters.put(property, getter);
		}
		
		return getter;
	}
}
