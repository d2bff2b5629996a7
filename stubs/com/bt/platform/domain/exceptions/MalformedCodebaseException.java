/*
 * Stand-in for the maker's domain library (not served by any registry): 
 */
package com.bt.platform.domain.exceptions;

public class MalformedCodebaseException extends BaseRuntimeException {
	public MalformedCodebaseException(String exceptionCode, String message) {
		super(exceptionCode, message);
	}

	public MalformedCodebaseException(String exceptionCode, Object[] args, String message) {
		super(exceptionCode, args, message);
	}

	public MalformedCodebaseException(Throwable cause, String exceptionCode, Object[] args, String message) {
		super(cause, exceptionCode, args, message);
	}

	public MalformedCodebaseException(Throwable cause, String message) {
		super(cause, message);
	}
}
