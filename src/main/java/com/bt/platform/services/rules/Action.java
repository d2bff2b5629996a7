/*
 * A rule step that can be compiled against an evaluator, executed for a result, located in
 * configuration and serialized.
 */
package com.bt.platform.services.rules;

import com.bt.platform.services.config.Locatable;
import com.bt.platform.services.rules.expression.EvaluationException;

import java.io.Serializable;

public interface Action extends ExpressionCompiler, Locatable, Serializable {

    public Object executeAction() throws EvaluationException;
}
