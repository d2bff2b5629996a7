/*
 * Stand-in for the maker's domain library (not served by any registry): 
 */
package com.bt.platform.domain.exceptions;

public class ConfigurationException extends BaseRuntimeException {
	public ConfigurationException(String exceptionCode, String message) {
		super(exceptionCode, message);
	}

	public ConfigurationException(String exceptionCode, Object[] args, String message) {
		super(exceptionCode, args, message);
	}

	public ConfigurationException(Throwable cause, String exceptionCode, Object[] args, String message) {
		super(cause, exceptionCode, args, message);
	}

	public ConfigurationException(Throwable cause, String message) {
		super(cause, message);
	}
}
