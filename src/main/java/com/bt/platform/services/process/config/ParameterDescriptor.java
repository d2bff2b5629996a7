package com.bt.platform.services.process.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation used to describe an individual parameter of a method.
 *
 */

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ParameterDescriptor {


  /**
   * Name of the parameter.
   */
  String name();

  /**
   * Data type for the parameter.
   */
  String type();

  /**
   * Default values for the parameter.
   */
  String[] defaultValues() default {""};

  /**
   * Determine whether the parameter is optional or not.
   */
  boolean isOptional() default false;

}
