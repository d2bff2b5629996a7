package com.bt.platform.services.process.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Identifies a category to which a set of user defined {@link TransitionActionDescriptor}s would
 * belong to.
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TransitionActionCategoryDescriptor {

    /**
     * Category name
     */
    String name();

    /**
     * List of {@link TransitionActionDescriptor}s
     */
    TransitionActionDescriptor[] value();

}
