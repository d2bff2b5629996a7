/*
 * An action that evaluates an expression and may assign the result to a variable.
 */
package com.bt.platform.services.rules;

import com.bt.platform.services.rules.expression.Expression;

public interface AssignmentAction extends Action {

    String getAssignmentVariableName();

    Expression getExpression();
}
