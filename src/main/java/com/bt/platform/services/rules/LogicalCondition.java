/*
 * A condition that combines child conditions under a logical operator.
 */
package com.bt.platform.services.rules;

import java.util.List;

public interface LogicalCondition extends Condition {

    public List<Condition> getConditions();

    public Operator getLogicalOperator();
}
