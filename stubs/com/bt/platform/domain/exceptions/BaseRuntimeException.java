/*
 * Stand-in for the maker's domain library (not served by any registry): the unchecked base exception of the platform;
 * the exception code and message arguments are those of the maker's message catalogue, not kept.
 */
package com.bt.platform.domain.exceptions;

public class BaseRuntimeException extends RuntimeException {
	public BaseRuntimeException(String exceptionCode, String message) {
		this(null, exceptionCode, null, message);
	}

	public BaseRuntimeException(String exceptionCode, Object[] args, String message) {
		this(null, exceptionCode, args, message);
	}

	public BaseRuntimeException(Throwable cause, String exceptionCode, Object[] args, String message) {
		super(message, cause);
	}

	public BaseRuntimeException(Throwable cause, String message) {
		this(cause, null, null, message);
	}
}
