/*
 * Stand-in for the maker's domain library (not served by any registry): the checked base exception of the platform;
 * the exception code and message arguments are those of the maker's message catalogue, not kept.
 */
package com.bt.platform.domain.exceptions;

public class BaseException extends Exception {
	public BaseException(String exceptionCode, String message) {
		this(null, exceptionCode, null, message);
	}

	public BaseException(String exceptionCode, Object[] args, String message) {
		this(null, exceptionCode, args, message);
	}

	public BaseException(Throwable cause, String exceptionCode, Object[] args, String message) {
		super(message, cause);
	}

	public BaseException(Throwable cause, String message) {
		this(cause, null, null, message);
	}
}
