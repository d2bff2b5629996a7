package com.bt.platform.services.scheduler.calendar;

import java.io.Serializable;

/**
 * A named scheduler calendar: a set of excluded times (holidays, for example) that tasks using the
 * calendar do not fire in, and that duration computations can leave out.
 */
public interface Calendar extends Serializable {
    /**
     * The name the calendar is registered under in the scheduler.
     * 
     * @return String
     */
    String getName();

    /**
     * Get the excluded time that falls within the range.
     * 
     * @param range
     * @return long milliseconds, 0 for an empty or reversed range
     */
    long getExcludedDuration(Range range);

    /**
     * Stretches the range over excluded time: returns the earliest included time at which the
     * included time counted from the range start equals the range length. For example, a range
     * of 2 days starting on Friday morning, with the weekend excluded, ends on Tuesday morning.
     * A reversed range returns its end unchanged.
     * 
     * @param range
     * @return long timestamp in milliseconds
     */
    long addExcludedDuration(Range range);

    /**
     * A time range [start, end) in milliseconds.
     */
    public static class Range implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * There is no check that start <= end. Reversed ranges are allowed, and the calendar
         * methods handle them.
         */
        private final long start;
        private final long end;

        /**
         * Constructor.
         * 
         * @param start
         * @param end
         */
        public Range(long start, long end) {
            this.start = start;
            this.end = end;
        }

        /**
         * Constructor.
         * 
         * @param start
         * @param end
         */
        public Range(java.util.Calendar start, java.util.Calendar end) {
            // Only the instants are kept; the time zones of the two calendars are dropped.
            this(start.getTimeInMillis(), end.getTimeInMillis());
        }

        public long getStart() {
            return start;
        }

        public long getEnd() {
            return end;
        }

        public String toString() {
            return "Range[" + start + "," + end + "]";
        }
    }
}
