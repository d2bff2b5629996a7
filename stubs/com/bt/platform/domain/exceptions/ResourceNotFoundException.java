/*
 * Stand-in for the maker's domain library (not served by any registry): 
 */
package com.bt.platform.domain.exceptions;

public class ResourceNotFoundException extends BaseRuntimeException {
	public ResourceNotFoundException(String exceptionCode, String message) {
		super(exceptionCode, message);
	}

	public ResourceNotFoundException(String exceptionCode, Object[] args, String message) {
		super(exceptionCode, args, message);
	}

	public ResourceNotFoundException(Throwable cause, String exceptionCode, Object[] args, String message) {
		super(cause, exceptionCode, args, message);
	}

	public ResourceNotFoundException(Throwable cause, String message) {
		super(cause, message);
	}
}
