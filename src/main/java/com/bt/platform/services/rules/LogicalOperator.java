/*
 * Three singleton markers, AND, OR and NOT, compared by identity because they carry no state.
 */
package com.bt.platform.services.rules;

public interface LogicalOperator extends Operator {

	public static final LogicalOperator AND = new LogicalOperator() {};

	public static final LogicalOperator OR = new LogicalOperator() {};
	
	public static final LogicalOperator NOT = new LogicalOperator() {};
	

}
