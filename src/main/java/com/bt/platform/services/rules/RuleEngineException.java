/*
 * Checked exception that wraps the cause of a rule engine failure.
 */
package com.bt.platform.services.rules;

public class RuleEngineException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public RuleEngineException(Throwable cause) {
		super(cause);
	}
}
