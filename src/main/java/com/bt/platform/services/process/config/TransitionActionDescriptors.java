/*
 * Runtime-visible type annotation that groups several TransitionActionCategoryDescriptor entries
 * on one class.
 */
package com.bt.platform.services.process.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.TYPE })
public  @interface TransitionActionDescriptors {

    TransitionActionCategoryDescriptor[] value();
}
