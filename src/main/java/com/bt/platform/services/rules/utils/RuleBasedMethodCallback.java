package com.bt.platform.services.rules.utils;

import com.bt.platform.services.rules.RuleExecutionContext;
import com.bt.platform.utils.reflect.MethodCallback;
import com.bt.platform.utils.reflect.MethodProxy;

/**
 * Method callback that runs, instead of the intercepted method, the rule of the same name from a
 * rule repository. The rule reads the call from the rule context ("_object", "_method" and
 * "_params") and sets the return value under "_returnVal".
 */
public class RuleBasedMethodCallback implements MethodCallback {
    private static final String RETURN_VAL_KEY = "_returnVal";
    private static final String PARAMS_KEY = "_params";
    private static final String METHOD_KEY = "_method";
    private static final String OBJECT_KEY = "_object";

    private String ruleRepository;

    public RuleBasedMethodCallback(String ruleRepository) {
        this.ruleRepository = ruleRepository;
    }

    /**
     * The intercepted method itself is never invoked; the rule repository is switched for the call
     * and restored afterwards.
     */
    public Object invoke(Object obj, MethodProxy methodProxy, Object[] params) throws Throwable {
        // Only the method name picks the rule, so overloads share one rule and must be told apart
        // through "_params" or "_method".
        String ruleName = methodProxy.getMethodName();
        // equals, hashCode and toString keep their identity meaning unless the repository
        // defines rules for them.
        if (methodProxy.getMethod().getDeclaringClass() == Object.class
                && !BeanShellScriptUtils.isRuleDefined(ruleRepository, ruleName)) {
            if ("equals".equals(ruleName) && params != null && params.length == 1) {
                // Identity equality and the identity hash below agree, as hash-based collections
                // require.
                return Boolean.valueOf(obj == params[0]);
            } else if ("hashCode".equals(ruleName)) {
                return Integer.valueOf(System.identityHashCode(obj));
            } else if ("toString".equals(ruleName)) {
                return obj.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(obj));
            }
        }
        // These three stay in the context after the call and are overwritten by the next one; only
        // the return value is cleared.
        RuleExecutionContext.addAttribute(PARAMS_KEY, params);
        RuleExecutionContext.addAttribute(METHOD_KEY, methodProxy);
        RuleExecutionContext.addAttribute(OBJECT_KEY, obj);
        // Cleared first so a rule that sets nothing does not return a value left by an earlier
        // call.
        RuleExecutionContext.removeAttribute(RETURN_VAL_KEY);
        BeanShellScriptUtils.call(ruleRepository, ruleName);
        Object returnVal = RuleExecutionContext.getAttribute(RETURN_VAL_KEY);
        // Removed again so the value cannot leak into a later call; a rule that sets nothing makes
        // the call return null.
        RuleExecutionContext.removeAttribute(RETURN_VAL_KEY);
        return returnVal;
    }

    public String toString() {
        return "RuleBasedMethodCallback:" + ruleRepository;
    }
}
