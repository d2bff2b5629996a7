/*
 * Rule engine lifecycle. An engine is set up with init, using defaults, an expression evaluator or
 * a repository. It can run all rules, a rule named by a string, or a given Rule. It can be
 * suspended, resumed, stopped and reset. Input values are passed in by name and results are read
 * out by name.
 */
package com.bt.platform.services.rules;

import com.bt.platform.services.rules.expression.ExpressionEvaluator;

public interface RuleEngine {
    
    public RuleRepository getRuleRepository();
    
    public boolean isRunning();
    
    public boolean isStopped();

    public void init() throws RuleEngineException;

    public void init(ExpressionEvaluator expressionEvaluator) throws RuleEngineException;

    public void init(RuleRepository ruleRepository) throws RuleEngineException;
    
    public void run() throws RuleEngineException;
    
    public void run(String namespaceRuleName) throws RuleEngineException;
    
    public void run(Rule rule) throws RuleEngineException;
    
    public void suspend();

    public void resume();

    public void stop();
    
    public void addInputParameter(String name, Object value);
    
    public Object getResult(String name);
    
    public void reset();
}
