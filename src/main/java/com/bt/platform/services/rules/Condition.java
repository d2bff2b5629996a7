/*
 * A compilable, serializable rule test that evaluates to true or false.
 */
package com.bt.platform.services.rules;

import java.io.Serializable;

public interface Condition extends ExpressionCompiler, Serializable {

    boolean evaluate();
}
