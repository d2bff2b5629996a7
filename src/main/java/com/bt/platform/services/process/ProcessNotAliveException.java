/*
 * Specialised instantiation exception with the same three constructors, each forwarding its
 * arguments unchanged to ProcessInstantiationException.
 */
package com.bt.platform.services.process;

public class ProcessNotAliveException extends ProcessInstantiationException {
  public ProcessNotAliveException(Throwable cause, String exceptionCode,
                                  Object[] n, String msg) {
    super(cause, exceptionCode, n, msg);
  }

  public ProcessNotAliveException(Throwable cause, String msg) {
    super(cause, msg);
  }

  public ProcessNotAliveException(String exceptionCode, String msg) {
    super(exceptionCode, msg);
  }
}
