package com.bt.platform.services.tools;

/**
 * This exception will be thrown by the debug service for connection related issues.
 */
public class DebugConnectionException extends Exception {

    /**
     * The underlying socket, stream or serialization failure is kept as the cause.
     */
    public DebugConnectionException(Throwable cause) {
        super(cause);
    }
}
