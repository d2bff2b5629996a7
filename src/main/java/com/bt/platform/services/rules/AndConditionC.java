/*
 * Conjunction of its child conditions, evaluated left to right and stopping at the first false;
 * with no children it returns true.
 */
package com.bt.platform.services.rules;

public class AndConditionC extends LogicalConditionC {

    public Operator getLogicalOperator() {
        return LogicalOperator.AND;
    }
    
    public boolean evaluate() {
        boolean result = true;
        for(Condition condition : conditions) {
            result = result && condition.evaluate();
            if (!result) break; //optimization
        }
        return result;
    }
}
