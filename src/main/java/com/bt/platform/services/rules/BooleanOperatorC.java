/*
 * Operator holding a single operator string, which toString returns as is; the no-argument
 * constructor leaves it null until setOperatorValue is called.
 */
package com.bt.platform.services.rules;

public class BooleanOperatorC implements Operator {

    private String operatorValue;

    public BooleanOperatorC() {
        
    }
    
    public BooleanOperatorC(String operatorValue) {
        this.operatorValue = operatorValue;
    }
    
    public String getOperatorValue() {
        return operatorValue;
    }
    
    public void setOperatorValue(String operatorValue) {
        this.operatorValue = operatorValue;
    }

    public String toString() {
        return operatorValue;
    }
}
