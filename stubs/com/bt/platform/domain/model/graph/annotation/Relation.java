/*
 * Stand-in for the maker's domain library (not served by any registry): marks the getter of a relation of a schema
 * class to elements of toSchemaClass (a list getter holds many). inverse reads the relation of that name from the
 * other side; bidirection keeps the link back on the related element.
 */
package com.bt.platform.domain.model.graph.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Relation {

	String name();

	String toSchemaClass();

	boolean inverse() default false;

	boolean bidirection() default true;
}
