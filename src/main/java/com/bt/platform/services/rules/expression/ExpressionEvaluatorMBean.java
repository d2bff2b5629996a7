/*
 * Reads the evaluator class name from the ExpressionEvaluatorClass property of its configuration
 * descriptor. The BeanShell evaluator's class name is given to getProperty as the default.
 */
package com.bt.platform.services.rules.expression;

import com.bt.platform.services.utils.mbean.config.AbstractPropertyDescriptorMBean;

public class ExpressionEvaluatorMBean extends AbstractPropertyDescriptorMBean {

	static final String DEFAULT_EXPR_EVALUATOR = "com.bt.platform.services.rules.expression.BeanShellExpressionEvaluator";
	
	public ExpressionEvaluatorMBean() {
		super("config.rule.expressionevaluator",
				"platform.config.rule.expressionevaluator");
	}

	public String getExpressionEvaluatorClassName() {
		return getProperty("ExpressionEvaluatorClass",DEFAULT_EXPR_EVALUATOR);
	}
}
