/*
 * Stand-in for the maker's domain library (not served by any registry): 
 */
package com.bt.platform.domain.exceptions;

public class ValidationException extends BaseRuntimeException {
	public ValidationException(String exceptionCode, String message) {
		super(exceptionCode, message);
	}

	public ValidationException(String exceptionCode, Object[] args, String message) {
		super(exceptionCode, args, message);
	}

	public ValidationException(Throwable cause, String exceptionCode, Object[] args, String message) {
		super(cause, exceptionCode, args, message);
	}

	public ValidationException(Throwable cause, String message) {
		super(cause, message);
	}
}
