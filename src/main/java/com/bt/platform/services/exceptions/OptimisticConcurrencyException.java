package com.bt.platform.services.exceptions;

/**
 * This exception is thrown when an update fails due to the occurrence of
 * optimistic concurrency lock.
 * 
 */
public class OptimisticConcurrencyException extends UpdateException {
	/**
	 * An UpdateException subtype, so update failure handlers also catch concurrency conflicts.
	 */
	public OptimisticConcurrencyException(String exceptionCode, String message) {
		this(null, exceptionCode, null, message);
	}

	public OptimisticConcurrencyException(String exceptionCode, Object[] args,
			String message) {
		super(null, exceptionCode, args, message);
	}

	public OptimisticConcurrencyException(Throwable cause,
			String exceptionCode, Object[] args, String message) {
		super(cause, exceptionCode, args, message);
	}

	/**
	 * Wraps the underlying failure with a message but no exception code.
	 */
	public OptimisticConcurrencyException(Throwable cause, String message) {
		super(cause, message);
	}
}
