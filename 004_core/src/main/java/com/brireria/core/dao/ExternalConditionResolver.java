/*
 * Contract for applying one filter condition to an untyped criteria object, given the entity class
 * and a string-to-string alias map.
 */
package com.brireria.core.dao;

import com.brireria.core.dto.BaseFilterConditionDTO;

import java.util.Map;

public interface ExternalConditionResolver<T> {
	void processCondition(BaseFilterConditionDTO condition,
			Class<T> entityClass, Object criteria, Map<String, String> aliases);
}
