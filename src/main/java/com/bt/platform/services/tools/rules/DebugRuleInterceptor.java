/*
 * Pauses rule execution at a breakpoint before each assignment action runs. This single
 * interceptor is attached to proxied actions and acts only on calls to executeAction. For such a
 * call it reads the current action's locator from the rule execution context and takes the rule
 * engine from the context attribute "_RuleEngine". It builds a BreakPoint from the locator's line
 * number and the rule definition's location URL, passes it to RuleExecutionDebugger, and then runs
 * the real method.
 */
package com.bt.platform.services.tools.rules;

import com.bt.platform.services.config.ConfigurationLocator;
import com.bt.platform.services.rules.Action;
import com.bt.platform.services.rules.RuleDefinition;
import com.bt.platform.services.rules.RuleEngine;
import com.bt.platform.services.rules.RuleExecutionContext;
import com.bt.platform.services.tools.BreakPoint;

import java.lang.reflect.Method;

import net.sf.cglib.proxy.MethodInterceptor;
import net.sf.cglib.proxy.MethodProxy;

public final class DebugRuleInterceptor implements MethodInterceptor {
	/**
	 * Created eagerly and shared by every proxy made with it.
	 */
	private static DebugRuleInterceptor instance = new DebugRuleInterceptor();

	public static DebugRuleInterceptor getInstance() {
		return instance;
	}

	private DebugRuleInterceptor() {
	}

	public Object intercept(Object o, Method m, Object[] args, MethodProxy mp) throws Throwable {
		// The name is compared without regard to case, so every overload named executeAction is
		// caught. Every other method goes straight to invokeSuper.
		if (m.getName().equalsIgnoreCase("executeAction")) {
			Action action = RuleExecutionContext.currentRuleRuntime().getCurrentAction();
			ConfigurationLocator locator = action.getCurrentLocator();

			// An action with no locator gets no breakpoint and just runs.
			if (locator != null) {
				int lineNo = locator.getLineNo();

				// The cast needs the rule engine to be stored in the execution context under this
				// key. init() is called on every intercepted call, before the repository is read.
				RuleEngine engine = (RuleEngine) RuleExecutionContext.getAttribute("_RuleEngine");
				engine.init();

				RuleDefinition ruleDef = engine.getRuleRepository().getRuleDefinition();
				if (ruleDef != null) {
					String fileName = ruleDef.getLocationUrl();

					BreakPoint rabp = new BreakPoint(lineNo, fileName);
					rabp.setInRule(true);
					RuleExecutionDebugger.getInstance().run(rabp);
				}

			}
		}
		// invokeSuper runs the superclass body on the proxy itself. Calling m.invoke(o, args)
		// instead would come back into this interceptor.
		return mp.invokeSuper(o, args);
	}
}
