/*
 * Ant task that sets a project property to the string form of a BeanShell expression, optionally
 * guarded by a second expression that must yield true. Both expressions run while the shared Ant
 * evaluator is installed in RuleExecutionContext, and the finally block restores the evaluator
 * that was in place before.
 */
package com.bt.platform.services.rules.utils.ant;

import com.bt.platform.services.rules.RuleExecutionContext;
import com.bt.platform.services.rules.expression.ExpressionEvaluator;
import com.bt.platform.services.rules.utils.BeanShellScriptUtils;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class SetPropertyTask extends Task {
	private String name;
	private String condition;
	private String expression;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public void execute() {
		if (name == null) {
			throw new BuildException("property name not specified");
		}
		if (expression == null) {
			throw new BuildException("expression not specified");
		}
		ExpressionEvaluator prevExpEvaluator = null;
		try {
			prevExpEvaluator = RuleExecutionContext
					.setExpressionEvaluator(AntExpressionEvaluator.evaluator);
			boolean evaluateExpression = true;
			// Without a condition the expression always runs. With one, a false result skips the
			// property entirely, and a non-Boolean result throws inside the try.
			if (condition != null) {
				Object conditionResult = BeanShellScriptUtils
						.evaluateExpression(condition);
				evaluateExpression = (Boolean) conditionResult;
			}
			if (evaluateExpression) {
				Object result = BeanShellScriptUtils
						.evaluateExpression(expression);
				// A null result throws NullPointerException here, which the catch turns into a
				// BuildException that names the expression.
				getProject().setProperty(name, result.toString());
			}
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
