package com.bt.platform.services.transactions;

import com.bt.platform.domain.exceptions.BaseRuntimeException;

/**
 * This class provides mechanism for handling  Transaction exceptions in the application.
 */

public class NoTransactionException extends BaseRuntimeException {
	/**
	 * Constructor for NoTransactionException
	 * @param exceptionCode Code for the exception
	 * @param message Message for the exception
	 */
	public NoTransactionException (String exceptionCode, String message) {
		// Thrown when the Never attribute finds a transaction already active.
		super (exceptionCode, message);
	}

	/**
	 * Constructor for NoTransactionException
	 * @param exceptionCode Code for the exception
	 * @param args Arguments for the exception message
	 * @param message Message for the exception
	 */
	public NoTransactionException (String exceptionCode, Object[] args, String message) {
		// Args supply the values for the message.
		super (exceptionCode, args, message);
	}

	/**
	 * Constructor for NoTransactionException
	 * @param cause Exception that caused this exception to occur
	 * @param exceptionCode Code for the exception
	 * @param args Arguments for the exception message
	 * @param message Message for the exception
	 */
	public NoTransactionException (Throwable cause, String exceptionCode, Object[] args, String message) {
		// Keeps the cause with the code and message args.
		super (cause, exceptionCode, args, message);
	}

	/**
	 * Constructor for NoTransactionException
	 * @param cause Exception that caused this exception to occur
	 * @param message Message for the exception
	 */
	public NoTransactionException (Throwable cause, String message) {
		// For wrapping a cause without an exception code.
		super (cause, message);
	}

}
