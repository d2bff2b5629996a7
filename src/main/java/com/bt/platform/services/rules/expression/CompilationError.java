/*
 * Unchecked error thrown when expression text cannot be defined as a scripted method.
 */
package com.bt.platform.services.rules.expression;

public class CompilationError extends RuntimeException {

    public CompilationError(String message, Throwable cause) {
        super(message, cause);
    }
}
