/*
 * Ant condition that returns the boolean result of a BeanShell expression. The shared Ant
 * evaluator is installed in RuleExecutionContext while the expression runs, and the evaluator that
 * was there before is put back afterwards.
 */
package com.bt.platform.services.rules.utils.ant;

import com.bt.platform.services.rules.RuleExecutionContext;
import com.bt.platform.services.rules.expression.ExpressionEvaluator;
import com.bt.platform.services.rules.utils.BeanShellScriptUtils;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.taskdefs.condition.Condition;

public class ConditionExpression implements Condition {
	private String expression;

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	@Override
	public boolean eval() throws BuildException {
		if (expression == null) {
			throw new BuildException("expression not specified");
		}
		ExpressionEvaluator prevExpEvaluator = null;
		try {
			// The return value is the evaluator that was in place before this call, kept so the
			// finally block can restore it.
			prevExpEvaluator = RuleExecutionContext
					.setExpressionEvaluator(AntExpressionEvaluator.evaluator);
			boolean evaluateExpression = true;
			// A non-Boolean result fails the cast and a null result fails unboxing; both reach the
			// catch and surface as a BuildException.
			return (Boolean) BeanShellScriptUtils
					.evaluateExpression(expression);
		} catch (Exception e) {
			throw new BuildException("Exception in executing expression:"
					+ expression, e);
		} finally {
			if (prevExpEvaluator != null) {
				RuleExecutionContext.setExpressionEvaluator(prevExpEvaluator);
			}
		}
	}
}
