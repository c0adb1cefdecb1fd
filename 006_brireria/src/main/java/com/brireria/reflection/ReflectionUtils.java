package com.brireria.reflection;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

public class ReflectionUtils {

	private static Logger LOGGER = Logger.getLogger(ReflectionUtils.class);

	static public Collection<Field> getAllFields(Class<?> classObj) {
		List<Field> allFields = new ArrayList<Field>();
		Collections.addAll(allFields, classObj.getDeclaredFields());
		Class<?> superClass = classObj.getSuperclass();
		while (superClass != null) {
			Collections.addAll(allFields, superClass.getDeclaredFields());
			superClass = superClass.getSuperclass();
		}
		return allFields;
	}

	static public Field getFieldByName(Class<?> classObj, String fieldName) {
		Field theField = null;
		for (Field field : getAllFields(classObj)) {
			if (field.getName().equals(fieldName)) {
				theField = field;
				break;
			}
		}
		return theField;
	}

	/**
	 * Gets the getter {@link java.lang.reflect.Method} of a field from the field name.
	 *
	 * @param field A {@link java.lang.reflect.Field} instance of the field whose getter is to be
	 *            found.
	 *
	 * @return A {@link java.lang.reflect.Method} instance if the getter is found.
	 *
	 * @throws java.beans.IntrospectionException Thrown <code>introspection</code> of the field
	 *             fails.
	 */
	static public Method getGetter(Field field) throws IntrospectionException {
		return new PropertyDescriptor(field.getName(), field.getDeclaringClass()).getReadMethod();
	}

	/**
	 * Gets the setter {@link java.lang.reflect.Method} of a field from the field name.
	 *
	 * @param field A {@link java.lang.reflect.Field} instance of the field whose setter is to be
	 *            found.
	 *
	 * @return A {@link java.lang.reflect.Method} instance if the setter is found.
	 *
	 * @throws java.beans.IntrospectionException Thrown <code>introspection</code> of the field
	 *             fails.
	 */
	static public Method getSetter(Field field) throws IntrospectionException {
		return new PropertyDescriptor(field.getName(), field.getDeclaringClass()).getWriteMethod();
	}

	/**
	 * Finds a method by name and parameter types. Parameter types are matched by assignability,
	 * e.g. {@code #addString(Object)} matches a search for {@code #addString(String)}.
	 */
	static public Method findMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
		boolean paramMatch;
		Method returnMethod = null;
		Method[] methods = clazz.isInterface() ? clazz.getMethods() : clazz.getDeclaredMethods();
		for (Method method : methods) {
			if (methodName.equals(method.getName()) && parameterTypes != null
					&& method.getParameterTypes().length == parameterTypes.length) {
				paramMatch = true;
				for (int i = 0; i < method.getParameterTypes().length; i++) {
					paramMatch = paramMatch && method.getParameterTypes()[i].isAssignableFrom(parameterTypes[i]);
				}
				returnMethod = paramMatch ? method : returnMethod;
			}
		}
		return returnMethod;
	}

	/**
	 * Finds a method by name and parameter types that also carries the given annotation. Parameter
	 * types are matched by assignability, e.g. {@code #addString(Object)} matches a search for
	 * {@code #addString(String)} as long as it is annotated with the annotation in question.
	 */
	static public Method findAnnotatedEquivalentMethod(Class<?> clazz, String methodName,
			Class<? extends Annotation> annotationClass, Class<?>... parameterTypes) {

		Method returnMethod = null;
		boolean paramMatch;
		Method[] methods = clazz.isInterface() ? clazz.getMethods() : clazz.getDeclaredMethods();
		for (Method method : methods) {

			if (methodName.equals(method.getName()) && parameterTypes != null
					&& method.getParameterTypes().length == parameterTypes.length) {
				paramMatch = true;
				for (int i = 0; i < method.getParameterTypes().length; i++) {
					paramMatch = paramMatch && method.getParameterTypes()[i].isAssignableFrom(parameterTypes[i]);
				}
				if (method.getAnnotation(annotationClass) == null)
					paramMatch = false;
				if (paramMatch) {
					LOGGER.debug("equivalent method " + method + " found.");
					return method;
				}
			}
		}
		return returnMethod;
	}

	/**
	 * Gets the value of a field.
	 *
	 */
	static public Object getFieldValue(Field field, Object object) {
		Object returnObject = null;
		try {
			returnObject = getGetter(field).invoke(object);
		} catch (Exception e) {
			LOGGER.error(e);
		}
		return returnObject;
	}

	/**
	 * Gets the value of a field given the field name.
	 *
	 */
	static public Object getFieldValue(String fieldName, Object object) {
		Object returnObject = null;
		try {
			Field field = getFieldByName(object.getClass(), fieldName);
			if (field != null) {
				returnObject = getGetter(field).invoke(object);
			}

		} catch (Exception e) {
			LOGGER.error(e);
		}
		return returnObject;
	}
}
