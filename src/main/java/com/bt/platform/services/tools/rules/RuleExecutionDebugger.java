/*
 * Supplies the rule-specific hooks of the Debugger base class. These are the listen port, the
 * property key that enables debugging, the scoped variables and the expression evaluator.
 * Variables and the evaluator are read from RuleExecutionContext each time they are requested. One
 * instance is built at class load, after the port has been resolved.
 */
package com.bt.platform.services.tools.rules;

import com.bt.platform.services.rules.RuleExecutionContext;
import com.bt.platform.services.rules.expression.ExpressionEvaluator;
import com.bt.platform.services.tools.Debugger;

import java.util.HashMap;
import java.util.Map;

public final class RuleExecutionDebugger extends Debugger {
	private static final int DEFAULT_RULE_DEBUGGER_PORT = 32000;
	/**
	 * Starts at 32000 and may be replaced once by the static block.
	 */
	private static int listenPort = DEFAULT_RULE_DEBUGGER_PORT;
	private static final String RULE_ENABLE_DEBUGGING_KEY = "rule.debug.enable";

	private static RuleExecutionDebugger debugger;

	static {
		// For example, -Drule.debug.port=32100 gives 32100. A non-numeric value prints the stack
		// trace and keeps 32000, and an empty or missing property also keeps 32000.
		String val = System.getProperty("rule.debug.port");
		if (val != null && val.length() > 0) {
			try {
				listenPort = Integer.parseInt(val);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		debugger = new RuleExecutionDebugger();
	}

	private RuleExecutionDebugger() {
	}

	public static RuleExecutionDebugger getInstance() {
		return debugger;
	}

	/**
	 * Builds a new map on every call, so later changes to the context do not show in an earlier
	 * result. Values are the context's own objects.
	 */
	public Map<String, Object> getScopedVariables() {
		Map<String, Object> vars = new HashMap<String, Object>();
		for (String attributeName : RuleExecutionContext.getAttributeNames()) {
			vars.put(attributeName, RuleExecutionContext.getAttribute(attributeName));
		}
		return vars;
	}

	public ExpressionEvaluator getExpressionEvaluator() {
		return RuleExecutionContext.getExpressionEvaluator();
	}

	/**
	 * Accepts every file name and line number.
	 */
	public boolean isValidBreakpointLocation(String configName, int lineNo) {
		return true;
	}

	protected int getListenPort() {
		return listenPort;
	}

	protected String getEnableDebuggingKeyName() {
		return RULE_ENABLE_DEBUGGING_KEY;
	}
}
