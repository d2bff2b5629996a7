/*
 * Serializable marker for rule operators, with the string symbols for equality and inequality.
 */
package com.bt.platform.services.rules;

import java.io.Serializable;

public interface Operator extends Serializable {

	public static final String BOOLEAN_OPERATOR_EQUALS = "==";
	public static final String BOOLEAN_OPERATOR_NOT_EQUALS = "!=";

}
