package com.bt.platform.services.scheduler;

/**
 * Exception related to scheduler.
 * 
 */
public class SchedulerException extends RuntimeException {
    /**
     * Unchecked counterpart used for general scheduler failures.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     */
    public SchedulerException() {
        super();
    }

    /**
     * Constructor.
     * 
     * @param msg
     */
    public SchedulerException(String msg) {
        super(msg);
    }

    /**
     * Constructor.
     * 
     * @param e
     */
    public SchedulerException(Exception e) {
        super(e);
    }

    /**
     * Constructor.
     * 
     * @param e
     * @param msg
     */
    public SchedulerException(Exception e, String msg) {
        // The cause comes first in the argument list but is passed to the superclass second.
        super(msg, e);
    }

}
