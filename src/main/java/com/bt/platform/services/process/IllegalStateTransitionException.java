/*
 * Process execution exception for rejected state transitions. Both constructors pass the code,
 * parameters and message straight to ProcessExecutionException, and one also carries a cause.
 */
package com.bt.platform.services.process;

public class IllegalStateTransitionException extends ProcessExecutionException {
  public IllegalStateTransitionException(String exceptionCode,
                                         Object[] params, String message) {
    super(exceptionCode, params, message);
  }

  public IllegalStateTransitionException(Throwable cause, String exceptionCode,                                        Object[] params,
                                         String message) {
    super(cause, exceptionCode, params, message);
  }

}
