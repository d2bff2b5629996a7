/*
 * Base for conditions that combine a list of child conditions; subclasses supply the operator and
 * evaluation, and compileExpression passes the evaluator to each child in order.
 */
package com.bt.platform.services.rules;

import com.bt.platform.services.rules.expression.ExpressionEvaluator;

import java.util.ArrayList;
import java.util.List;

public abstract class LogicalConditionC implements LogicalCondition {

    private static final int DEFAULT_SIZE = 8;
    
    protected List<Condition> conditions;

    {
        // The instance initializer runs before any constructor body, so subclasses start with an
        // empty list; setConditions may replace it.
        conditions = new ArrayList<Condition>(DEFAULT_SIZE);
    }
    
    public void addCondition(Condition condition) {
        conditions.add(condition);
    }
    
    public List<Condition> getConditions() {
        return conditions;
    }
    
    public void setConditions(List<Condition> conditions) {
        this.conditions = conditions;
    }
    
    public void compileExpression(ExpressionEvaluator evaluator)
    {
        for(int i=0; i<conditions.size(); i++) {
            conditions.get(i).compileExpression(evaluator);
        }
    }
    
}
