package com.bt.platform.services.transactions;

import com.bt.platform.domain.exceptions.BaseRuntimeException;

/**
 * This class provides mechanism for handling  Transaction exceptions in the application.
 */

public class TransactionExecutionException extends BaseRuntimeException {
	/**
	 * Constructor for TransactionExecutionException
	 * @param exceptionCode Code for the exception
	 * @param message Message for the exception
	 */
	public TransactionExecutionException (String exceptionCode, String message) {
		// Wraps failures from the underlying transaction manager.
		super (exceptionCode, message);
	}

	/**
	 * Constructor for TransactionExecutionException
	 * @param exceptionCode Code for the exception
	 * @param args Arguments for the exception message
	 * @param message Message for the exception
	 */
	public TransactionExecutionException (String exceptionCode, Object[] args, String message) {
		// Args supply the values for the message.
		super (exceptionCode, args, message);
	}

	/**
	 * Constructor for TransactionExecutionException
	 * @param cause Exception that caused this exception to occur
	 * @param exceptionCode Code for the exception
	 * @param args Arguments for the exception message
	 * @param message Message for the exception
	 */
	public TransactionExecutionException (Throwable cause, String exceptionCode, Object[] args, String message) {
		// Keeps the cause with the code and message args.
		super (cause, exceptionCode, args, message);
	}

	/**
	 * Constructor for TransactionExecutionException
	 * @param cause Exception that caused this exception to occur
	 * @param message Message for the exception
	 */
	public TransactionExecutionException (Throwable cause, String message) {
		// The form the transaction manager uses to wrap JTA exceptions.
		super (cause, message);
	}

}
