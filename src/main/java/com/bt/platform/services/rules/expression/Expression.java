package com.bt.platform.services.rules.expression;

import java.io.Serializable;

/**
 * An Expression defines the actual expression to be invoked to get
 * a value from an object.
 */
public interface Expression extends Serializable {

    /**
     * Returns the expression as a String.
     *
     * @return A String of the expression
     */
    public String getExpressionValue();

     /**
     * Returns whether the expression is suppose to return a value or not.
     *
     * @return True if the expression returns a value
     */
    public boolean isReturnType();
}
