package com.brireria.reflection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a class as an annotation mixin. It must be declared with a single property - "target",
 * specifying what class this mixin is decorating.
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface AnnotationMixinTarget {
	Class<?> target();
}
