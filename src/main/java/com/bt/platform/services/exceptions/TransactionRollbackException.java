/*
 * Signals a failed transaction rollback as a BaseRuntimeException. Each constructor, the
 * code-and-message form included, goes straight to the same-shaped superclass constructor instead
 * of routing through a four-argument overload.
 */
package com.bt.platform.services.exceptions;

import com.bt.platform.domain.exceptions.BaseRuntimeException;

/**
 * This exception is thrown if a transaction rollback has failed.
 * 
 */
public class TransactionRollbackException extends BaseRuntimeException {
	public TransactionRollbackException(String exceptionCode, String message) {
		super(exceptionCode, message);
	}

	public TransactionRollbackException(String exceptionCode, Object[] args,
			String message) {
		super(exceptionCode, args, message);
	}

	public TransactionRollbackException(Throwable cause, String exceptionCode,
			Object[] args, String message) {
		super(cause, exceptionCode, args, message);
	}

	public TransactionRollbackException(Throwable cause, String message) {
		super(cause, message);
	}
}
