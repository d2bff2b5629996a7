/*
 * A condition built from a left expression, an operator and a right expression.
 */
package com.bt.platform.services.rules;

import com.bt.platform.services.rules.expression.Expression;

public interface SimpleCondition extends Condition {

	Expression getLeftHandExpression();

	Expression getRightHandExpression();

	Operator getOperator();
}
