/*
 * Stand-in for the maker's domain library (not served by any registry): 
 */
package com.bt.platform.domain.exceptions;

public class ResourceBundleConfigurationException extends ConfigurationException {
	public ResourceBundleConfigurationException(String exceptionCode, String message) {
		super(exceptionCode, message);
	}

	public ResourceBundleConfigurationException(String exceptionCode, Object[] args, String message) {
		super(exceptionCode, args, message);
	}

	public ResourceBundleConfigurationException(Throwable cause, String exceptionCode, Object[] args, String message) {
		super(cause, exceptionCode, args, message);
	}

	public ResourceBundleConfigurationException(Throwable cause, String message) {
		super(cause, message);
	}
}
