package com.bt.platform.services.transactions;

import com.bt.platform.domain.exceptions.BaseRuntimeException;

/**
 * This class provides mechanism for handling Mandatory Transaction exceptions in the application.
 */

public class MandatoryTransactionException extends BaseRuntimeException {
	/**
	 * Constructor for MandatoryTransactionException
	 * 
	 * @param exceptionCode
	 *            Code for the exception
	 * @param message
	 *            Message for the exception
	 */
	public MandatoryTransactionException(String exceptionCode, String message) {
		// Thrown by the transaction manager when the Mandatory attribute is used with no active
		// transaction.
		super(exceptionCode, message);
	}

	/**
	 * Constructor for MandatoryTransactionException
	 * 
	 * @param exceptionCode
	 *            Code for the exception
	 * @param args
	 *            Arguments for the exception message
	 * @param message
	 *            Message for the exception
	 */
	public MandatoryTransactionException(String exceptionCode, Object[] args, String message) {
		// Args supply the values for the message, in the order they are listed.
		super(exceptionCode, args, message);
	}

	/**
	 * Constructor for MandatoryTransactionException
	 * 
	 * @param cause
	 *            Exception that caused this exception to occur
	 * @param exceptionCode
	 *            Code for the exception
	 * @param args
	 *            Arguments for the exception message
	 * @param message
	 *            Message for the exception
	 */
	public MandatoryTransactionException(Throwable cause, String exceptionCode, Object[] args, String message) {
		// Keeps the underlying cause together with the code and message args.
		super(cause, exceptionCode, args, message);
	}

	/**
	 * Constructor for MandatoryTransactionException
	 * 
	 * @param cause
	 *            Exception that caused this exception to occur
	 * @param message
	 *            Message for the exception
	 */
	public MandatoryTransactionException(Throwable cause, String message) {
		// For wrapping a cause without an exception code.
		super(cause, message);
	}

}
