package com.bt.platform.services.scheduler.recurrence;

import com.bt.platform.services.scheduler.InvalidRecurrenceException;

import java.text.ParseException;
import java.util.TimeZone;

import org.quartz.CronExpression;
import org.quartz.CronScheduleBuilder;
import org.quartz.ScheduleBuilder;
import org.quartz.Trigger;

/**
 * Runs a task at the times matched by a Quartz cron expression, read in the given time zone or
 * the server's default one.
 */
public class CronRecurrence extends Recurrence {
    private String cronExpression;
    private String timeZone;

    protected ScheduleBuilder<? extends Trigger> getScheduleBuilder() throws InvalidRecurrenceException {
        // Checked before parsing, so a missing expression is reported with this recurrence in the
        // message.
        if (cronExpression == null) {
            throw new InvalidRecurrenceException("No cron expression in " + this);
        }
        CronExpression expression;
        try {
            expression = new CronExpression(cronExpression);
        } catch (ParseException e) {
            // The parse error is wrapped so that callers catch one exception type for every bad
            // recurrence.
            throw new InvalidRecurrenceException(e, "Invalid cron expression:" + cronExpression + " Cause:"
                + e.getMessage());
        }
        // An empty id is treated like null: the expression keeps the server's default zone.
        if (timeZone != null && timeZone.length() > 0) {
            // TimeZone.getTimeZone returns GMT for an id it does not know, so a misspelt id
            // schedules in GMT without an error.
            expression.setTimeZone(TimeZone.getTimeZone(timeZone));
        }
        return CronScheduleBuilder.cronSchedule(expression);
    }

    public String getCronExpression() {
        return cronExpression;
    }

    public void setCronExpression(String cronExpression) {
        this.cronExpression = cronExpression;
    }

    /**
     * The time zone id, such as "Europe/London"; null for the server's default.
     */
    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String toString() {
        return super.toString() + "[cronExpression=" + cronExpression + ", timeZone=" + timeZone + "]";
    }
}
