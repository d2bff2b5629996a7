/*
 * Process execution exception for instantiation failures. Its cause-with-code, cause-only and
 * code-only constructors delegate unchanged to ProcessExecutionException.
 */
package com.bt.platform.services.process;

public class ProcessInstantiationException extends ProcessExecutionException{
  public ProcessInstantiationException(Throwable cause, String exceptionCode,
                                       Object[] n, String msg) {
    super(cause, exceptionCode, n, msg);
  }

  public ProcessInstantiationException(Throwable cause, String msg) {
    super(cause, msg);
  }

  public ProcessInstantiationException(String exceptionCode, String msg) {
    super(exceptionCode, msg);
  }
}
