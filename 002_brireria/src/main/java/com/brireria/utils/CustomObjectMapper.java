package com.brireria.utils;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.jsontype.BasicPolymorphicTypeValidator;
import com.brireria.core.dto.FilterSettingsDTO;
import com.brireria.mixin.FilterSettingsDTOMixin;

/**
 * Provides AutoType support for the console's own classes and the JDK values they hold
 */
public class CustomObjectMapper extends ObjectMapper {

	private static final long serialVersionUID = -3388559881156788616L;

	public CustomObjectMapper() {
		disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
		disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
		// the class named in a body must be one of the console's own or a JDK value or collection
		activateDefaultTyping(BasicPolymorphicTypeValidator.builder().allowIfSubType("com.brireria.")
				.allowIfSubType("java.lang.").allowIfSubType("java.math.").allowIfSubType("java.util.").build(),
				DefaultTyping.NON_FINAL, JsonTypeInfo.As.PROPERTY);
		addMixInAnnotations(FilterSettingsDTO.class, FilterSettingsDTOMixin.class);
	}
}
