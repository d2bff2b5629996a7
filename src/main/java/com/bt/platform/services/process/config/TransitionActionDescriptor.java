package com.bt.platform.services.process.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a type as a transition action component so it can be found at runtime.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.TYPE })
public  @interface TransitionActionDescriptor {
    /**
     * Name of the ActionTransitionComponent
     */
    String name();
    /**
     * Fully qualified Class name of the TransitionActionDefinition
     */
    String className();

    /**
     * Returns true if it is a composite ActionTransition Component.
     */
    boolean isComposite() default false;
}
