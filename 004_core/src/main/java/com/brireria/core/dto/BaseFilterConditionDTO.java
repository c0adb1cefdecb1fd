/*
 * Holds a single filter condition made of a field name, an integer operator code and a
 * Serializable value. The object is filled either through the three-argument constructor or
 * through the no-argument constructor plus setters. No step checks the fields, so any operator int
 * or null value is kept as given.
 */
package com.brireria.core.dto;

import java.io.Serializable;

public class BaseFilterConditionDTO implements Serializable {

	private static final long serialVersionUID = 1L;
	
	@Deprecated
	public static int index = 13;
	
	/**
	 * Operator codes 0 to 14 are consecutive, and setOperator accepts any int, so callers must
	 * pass one of these constants themselves.
	 */
	public static final int GT = 0;
	public static final int LT = 1;
	public static final int GT_OR_EQ = 2;
	public static final int LT_OR_EQ = 3;
	public static final int EQ = 4;
	public static final int NO_EQ = 5;
	public static final int IS_NULL = 6;
	public static final int IS_NOT_NULL = 7;
	public static final int STRING_CONTAINS = 8;
	public static final int IN = 9;
	public static final int NOT_IN = 10;

	public static final int TAGGED_WITH = 11;
	public static final int DISJUNCTION = 12;
	public static final int CONJUNCTION = 13;
	public static final int STRING_STARTS = 14;
	
	/**
	 * Set well apart from the 0–14 range, so it cannot clash with the built-in operator codes.
	 */
	public static final int EXTERNAL_CONDITION = 100;
	
	private String dataField;
	private int operator;
	/**
	 * Typed as Serializable so that the field does not stop the whole DTO from being serialized.
	 */
	private Serializable value;
	
	public BaseFilterConditionDTO() { }
	
	public BaseFilterConditionDTO(String dataField, int operator, Serializable value) {
		this.dataField = dataField;
		this.operator = operator;
		this.value = value;
	}
	
	public void setDataField(String dataField) {
		this.dataField = dataField;
	}
	
	public String getDataField() {
		return dataField;
	}
	
	public void setOperator(int operator) {
		this.operator = operator;
	}
	
	public int getOperator() {
		return operator;
	}
	
	public void setValue(Serializable value) {
		this.value = value;
	}
	
	public Serializable getValue() {
		return value;
	}

}
