/*
 * Stand-in for the maker's domain library (not served by any registry): 
 */
package com.bt.platform.domain.exceptions;

public class EntityWorkflowConfigurationException extends ConfigurationException {
	public EntityWorkflowConfigurationException(String exceptionCode, String message) {
		super(exceptionCode, message);
	}

	public EntityWorkflowConfigurationException(String exceptionCode, Object[] args, String message) {
		super(exceptionCode, args, message);
	}

	public EntityWorkflowConfigurationException(Throwable cause, String exceptionCode, Object[] args, String message) {
		super(cause, exceptionCode, args, message);
	}

	public EntityWorkflowConfigurationException(Throwable cause, String message) {
		super(cause, message);
	}
}
