/*
 * Signals invalid configuration elements through three constructors that pass an exception code,
 * message arguments, message and optional cause straight to BaseException.
 */
package com.bt.platform.services.config;

import com.bt.platform.domain.exceptions.BaseException;

/**
 * Exception raised for any problems with configuration elements.
 * 
 */
public class InvalidConfigurationException extends BaseException {

	public InvalidConfigurationException(final String exceptionCode,
			final Object[] args, final String message) {
		super(exceptionCode, args, message);
	}

	public InvalidConfigurationException(final Throwable cause,
			final String exceptionCode, final Object[] args,
			final String message) {
		super(cause, exceptionCode, args, message);
	}

	/**
	 * This form carries no exception code or arguments, only the cause and message.
	 */
	public InvalidConfigurationException(final Throwable cause,
			final String message) {
		super(cause, message);
	}
}
