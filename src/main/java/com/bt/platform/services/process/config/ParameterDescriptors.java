package com.bt.platform.services.process.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation use to describe all parameters for a method
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ParameterDescriptors {

  /**
   * Allows array of @ParameterDescriptor annotations
   * to be attached to a method.
   */
  ParameterDescriptor[] value();
}
