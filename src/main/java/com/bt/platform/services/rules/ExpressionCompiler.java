/*
 * Implemented by rule parts that compile their expressions with a given evaluator.
 */
package com.bt.platform.services.rules;

import com.bt.platform.services.rules.expression.ExpressionEvaluator;

public interface ExpressionCompiler {

    void compileExpression(ExpressionEvaluator evaluator);

}
