package com.bt.platform.services.scheduler;

/**
 * Exception thrown by a task that fails to run.
 * 
 */
public class TaskExecutionException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     * 
     * @param msg
     */
    public TaskExecutionException(String msg) {
        super(msg);
    }

    /**
     * Constructor.
     * 
     * @param msg
     * @param e
     */
    public TaskExecutionException(String msg, Exception e) {
        // Keeps the cause, so the origin of the failure stays in the stack trace.
        super(msg, e);
    }

}
