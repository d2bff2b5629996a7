/*
 * Holds one shared ExpressionEvaluator, created once by the factory, which the Ant condition and
 * the property task install while they run.
 */
package com.bt.platform.services.rules.utils.ant;

import com.bt.platform.services.rules.expression.ExpressionEvaluator;
import com.bt.platform.services.rules.expression.ExpressionEvaluatorFactory;

public class AntExpressionEvaluator {
	static ExpressionEvaluator evaluator = ExpressionEvaluatorFactory
			.newExpressionEvaluator();

}
