/*
 * Negates its first child condition only, so at least one child must be present.
 */
package com.bt.platform.services.rules;

public class NotConditionC extends
		LogicalConditionC {

	public Operator getLogicalOperator() {
		return LogicalOperator.NOT;
	}

	public boolean evaluate() {
		return !conditions.get( 0 ).evaluate();
	}

	

}
