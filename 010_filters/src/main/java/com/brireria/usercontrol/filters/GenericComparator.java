/*
 * Orders objects by one property read through a no-argument getter, using getId when no property
 * name is given. A null value sorts before any other value; equal values compare as 0, as do types
 * other than Integer, Long, String and Date. Descending order negates the result.
 */
package com.brireria.usercontrol.filters;

import java.lang.reflect.InvocationTargetException;
import java.util.Comparator;
import java.util.Date;

import net.sf.cglib.reflect.FastClass;
import net.sf.cglib.reflect.FastMethod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Used to compare objects by specific field value.
 * 
 */
public class GenericComparator<T> implements Comparator<T> {

	private FastMethod getter;
	private boolean sortAsc;

	private String compareBy;

	/**
	 * Initializes the comparator
	 * 
	 * @param baseClass
	 *            The type of compared objects
	 * @param compareBy
	 *            field name to compare by, id if null
	 * @param sortAsc
	 *            set to true to sort ascending, false for descending order
	 */
	public GenericComparator(Class<T> baseClass, String compareBy, Boolean sortAsc) {
		this.compareBy = compareBy;
		// sortAsc is unboxed here, so a null argument throws NullPointerException.
		this.sortAsc = sortAsc;
		FastClass fastClass = FastClass.create(baseClass);
		String methodName = "getId";
		if (this.compareBy != null) {
			methodName = "get" + compareBy.substring(0, 1).toUpperCase()
					+ compareBy.substring(1);
		}
		getter = fastClass.getMethod(methodName, null);

	}

	/**
	 * Field initialisers run before the constructor body, so this logger is set despite its
	 * position.
	 */
	protected Logger logger = LogManager.getLogger(getClass());

	@SuppressWarnings("unchecked")
	@Override
	public int compare(T o1, T o2) {

		Object o1Value = null;
		Object o2Value = null;

		if (getter != null) {

			try {
				// If a getter throws, the values not read yet stay null.
				o1Value = getter.invoke(o1, null);
				o2Value = getter.invoke(o2, null);
			} catch (IllegalArgumentException e) {
				logger.error(e, e);
			} catch (InvocationTargetException e) {
				logger.error(e, e);
			}
		}

		int result = 0;
		if (o1Value != null && o2Value != null && !o1Value.equals(o2Value)) {
			// Integer and Long values are compared as longs; Strings ignore case, so "apple" sorts
			// before "Banana".
			if (o1Value instanceof Integer || o1Value instanceof Long) {
				result = Long.compare(((Number) o1Value).longValue(),
						((Number) o2Value).longValue());
			} else if (o1Value instanceof String) {
				result = ((String) o1Value).compareToIgnoreCase((String) o2Value);
			} else if (o1Value instanceof Date) {
				result = ((Date) o1Value).compareTo((Date) o2Value);
			} else {
				result = 0;
			}

		} else if (o1Value == null && o2Value != null) {
			result = -1;
		} else if (o1Value != null && o2Value == null) {
			result = 1;
		} else {
			result = 0;
		}

		// Descending order flips the sign, so -1 becomes 1.
		if (!sortAsc && result != 0) {
			result *= -1;
		}

		return result;
	}
}
