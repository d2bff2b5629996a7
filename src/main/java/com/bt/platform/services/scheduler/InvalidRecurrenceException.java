package com.bt.platform.services.scheduler;

/**
 * Exception related to scheduler.
 * 
 */
public class InvalidRecurrenceException extends Exception {
    /**
     * Checked exception for a recurrence that cannot be scheduled.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     */
    public InvalidRecurrenceException() {
        super();
    }

    /**
     * Constructor.
     * 
     * @param msg
     */
    public InvalidRecurrenceException(String msg) {
        super(msg);
    }

    /**
     * Constructor.
     * 
     * @param e
     */
    public InvalidRecurrenceException(Exception e) {
        super(e);
    }

    /**
     * Constructor.
     * 
     * @param e
     * @param msg
     */
    public InvalidRecurrenceException(Exception e, String msg) {
        super(msg, e);
    }

}
