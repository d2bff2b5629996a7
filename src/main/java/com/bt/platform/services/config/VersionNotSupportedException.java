package com.bt.platform.services.config;

import com.bt.platform.domain.exceptions.BaseRuntimeException;

/**
 * Exception raised when a configuration version is not supported.
 * 
 */
public class VersionNotSupportedException extends BaseRuntimeException {

	/**
	 * @param exceptionCode
	 * @param args
	 * @param message
	 */
	public VersionNotSupportedException(String exceptionCode, Object[] args,
			String message) {
		// Unchecked, so callers need not declare it.
		super(exceptionCode, args, message);
		
	}

}
