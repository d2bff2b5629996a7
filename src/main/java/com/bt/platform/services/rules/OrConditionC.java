/*
 * ORs the child conditions in list order and stops at the first true one; an empty list yields
 * false.
 */
package com.bt.platform.services.rules;

public class OrConditionC extends LogicalConditionC {

	public Operator getLogicalOperator() {
		return LogicalOperator.OR;
	}

	public boolean evaluate() {
		boolean result = false;
		for (Condition condition : conditions) {
			result = result || condition.evaluate();
			if (result) {
				break;
			}
		}
		return result;
	}

}
