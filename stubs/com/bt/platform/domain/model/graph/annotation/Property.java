/*
 * Stand-in for the maker's domain library (not served by any registry): marks the getter of a property of a schema
 * class (its setter is set<Name>); the property takes the getter's name without get/is.
 */
package com.bt.platform.domain.model.graph.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Property {
}
