/*
 * Condition that delegates to a condition resolved from another repository and set after
 * construction.
 */
package com.bt.platform.services.rules;

import com.bt.platform.services.rules.expression.ExpressionEvaluator;

public class ConditionReferenceC implements ConditionReference {

    private String name;
    
    private String referenceRepositoryName;
    
    private Condition condition;
    
    public ConditionReferenceC() {
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public String getReferenceRepositoryName() {
        return referenceRepositoryName;
    }
    
    public void setReferenceRepositoryName(String refRepoName) {
        this.referenceRepositoryName = refRepoName;
    }
    
    public Condition getReferencedCondition() {
        return condition;
    }
    
    public void setReferencedCondition(Condition condition) {
        this.condition = condition;
    }
    
    /**
     * The reference must be resolved first; with no condition set, this throws
     * NullPointerException.
     */
    public boolean evaluate() {
        return condition.evaluate();
    }
    
    public String toString() {
        return "ConditionReference: " + name;
    }
    
    /**
     * Compiling an unresolved reference does nothing and does not fail.
     */
    public void compileExpression(ExpressionEvaluator evaluator)
    {
        if (condition != null) {
            condition.compileExpression(evaluator);
        }
    }
}
