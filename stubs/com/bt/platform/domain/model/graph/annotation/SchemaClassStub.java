/*
 * Stand-in for the maker's domain library (not served by any registry): marks the abstract class nested in a schema
 * class interface that implements its methods other than properties and relations; its elements extend it.
 */
package com.bt.platform.domain.model.graph.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SchemaClassStub {
}
