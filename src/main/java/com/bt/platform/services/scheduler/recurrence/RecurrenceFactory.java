package com.bt.platform.services.scheduler.recurrence;

import com.bt.platform.services.scheduler.SchedulerException;

/**
 * Creates recurrences by type name.
 */
public final class RecurrenceFactory {
    /**
     * Name of the SimpleRecurrence type.
     */
    public static final String SIMPLE_SCHEDULE = "SimpleSchedule";
    /**
     * Name of the CronRecurrence type.
     */
    public static final String CRON_SCHEDULE = "CronSchedule";

    private RecurrenceFactory() {
    }

    /**
     * Get a new, empty recurrence of the named type.
     * 
     * @param recurrenceName "SimpleSchedule" or "CronSchedule"
     * @return Recurrence
     */
    public static Recurrence getRecurrenceByName(String recurrenceName) {
        // Names match exactly and case-sensitively. A null name matches neither type and reaches
        // the exception.
        if (SIMPLE_SCHEDULE.equals(recurrenceName)) {
            return new SimpleRecurrence();
        }
        if (CRON_SCHEDULE.equals(recurrenceName)) {
            return new CronRecurrence();
        }
        // An unknown type fails at once instead of returning null.
        throw new SchedulerException("Unknown recurrence type:" + recurrenceName);
    }
}
