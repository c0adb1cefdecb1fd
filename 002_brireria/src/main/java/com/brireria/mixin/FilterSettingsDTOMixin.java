package com.brireria.mixin;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Jackson mix-in: hides the isSortAsc accessor and serializes sortAsc through getSortAsc instead.
 */
public abstract class FilterSettingsDTOMixin {
	@JsonIgnore
	public abstract boolean isSortAsc();

	@JsonProperty
	public abstract boolean getSortAsc();
}
