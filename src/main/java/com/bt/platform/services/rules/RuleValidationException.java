/*
 * Checked exception for rule validation, carrying nothing but its type.
 */
package com.bt.platform.services.rules;

public class RuleValidationException extends Exception {

	private static final long serialVersionUID = 1L;
}
