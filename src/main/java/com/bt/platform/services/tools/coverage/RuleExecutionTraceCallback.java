package com.bt.platform.services.tools.coverage;

import com.bt.platform.services.rules.Action;
import com.bt.platform.services.rules.Condition;
import com.bt.platform.services.rules.Rule;
import com.bt.platform.services.rules.RuleExecutionContext;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Interceptor class during rule execution phase which is used for tracing rules
 * 
 * 
 */
public final class RuleExecutionTraceCallback {

    /**
     * Holds the per-rule coverage object created by the latest ruleInvoked on this thread. It is
     * never cleared, so conditions that run after a failed lookup report against the previous
     * rule.
     */
    private static ThreadLocal ruleConverageCtx = new ThreadLocal();
    
    private RuleExecutionTraceCallback() {
    }
    
    /**
     * Callback when a rule has been invoked
     * This gets called from the instrumented code.
     */
    public static void ruleInvoked(Rule rule) {
        String ruleCoverageClassName = RuleCoverage.DEFUALT_RULE_PACKAGE + "." + "Rule_" + rule.getName();     
        try 
        {                                                                                   
            Object ruleCoverage = Class.forName(ruleCoverageClassName, true, 
                    Thread.currentThread().getContextClassLoader()).newInstance();
            ruleConverageCtx.set(ruleCoverage);
        }                                                                                   
        catch (Exception e) 
        {               
            //Ignore exception, since its trace code             
            e.printStackTrace();
        }                                                                                           
    }

    /**
     * Callback when a rule condition has been invoked
     * This gets called from the instrumented code.
     */
    public static void ruleConditionInvoked(Condition condition) {
        
        Object ruleCoverage = ruleConverageCtx.get();
        if (ruleCoverage != null) {
            String conditionMethodName = "condition";
            try {
                Method method = ruleCoverage.getClass().getMethod(conditionMethodName);
                method.invoke(ruleCoverage);
            }catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException("Unable to get coverage class");
            }
        }
    }
    
    /**
     * Callback when a rule action has been invoked
     * This gets called from the instrumented code.
     */
    public static void ruleActionInvoked(Action action) {
        
        // The action method is chosen by the action's index in its rule's action list, as RuleCoverage
        // numbers them; else actions and referenced actions have no method and are not traced.
        Object ruleCoverage = ruleConverageCtx.get();
        if (ruleCoverage != null) {
            List<Action> actions = RuleExecutionContext.currentRuleRuntime().getRule().getActions();
            int index = actions == null ? -1 : actions.indexOf(action);
            if (index >= 0) {
                String actionName = "action_" + index;
                try {
                    Method method = ruleCoverage.getClass().getMethod(actionName);
                    method.invoke(ruleCoverage);
                }catch (Exception e) {
                    e.printStackTrace();
                    throw new RuntimeException("Unable to get coverage class");
                }
            }
        }
        
    }
    
}
