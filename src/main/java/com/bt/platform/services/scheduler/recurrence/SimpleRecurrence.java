package com.bt.platform.services.scheduler.recurrence;

import com.bt.platform.services.scheduler.calendar.Calendar;

import java.util.Date;

import org.quartz.ScheduleBuilder;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;

/**
 * Runs a task at its start time, then repeatCount more times every repeatInterval milliseconds.
 * The default repeat count of 0 runs it once; -1 repeats with no end.
 */
public class SimpleRecurrence extends Recurrence {
    private long repeatInterval;
    private int repeatCount;
    private Date currentTime;
    private boolean adjustStartTime = true;

    /**
     * Moves a start time off a calendar's excluded time, so that a one-shot trigger still fires:
     * returns the first time the calendar includes at or after the later of currentTime and
     * startDate.
     * 
     * @param cal
     * @param currentTime
     * @param startDate
     * @return Date, startDate itself when cal or startDate is null
     */
    public static Date adjustStartDate(Calendar cal, Date currentTime, Date startDate) {
        if (cal == null || startDate == null) {
            return startDate;
        }
        long start = startDate.getTime();
        // The later of the two wins. For example, a start of 09:00 with a currentTime of 10:30 is
        // searched from 10:30, so a start in the past is not kept.
        if (currentTime != null && currentTime.getTime() > start) {
            start = currentTime.getTime();
        }
        // The range is zero-length, so only the single instant start is checked against excluded
        // time.
        return new Date(cal.addExcludedDuration(new Calendar.Range(start, start)));
    }

    protected ScheduleBuilder<? extends Trigger> getScheduleBuilder() {
        return SimpleScheduleBuilder.simpleSchedule()
            .withIntervalInMilliseconds(repeatInterval)
            .withRepeatCount(repeatCount);
    }

    /**
     * A one-shot start is moved off the calendar's excluded time when adjustStartTime is set;
     * repeating triggers leave excluded fire times to the calendar.
     */
    protected Date getFirstStartTime(Calendar calendar) {
        Date start = getStartTime();
        // Without a calendar, with adjustStartTime off or with any repeat, the configured start is
        // returned as is, null included.
        if (adjustStartTime && calendar != null && repeatCount == 0) {
            // Read once, so the fallback for a null start and the lower bound of the search use
            // the same instant.
            Date now = (currentTime != null) ? currentTime : new Date();
            // A null start becomes now, so an adjusted one-shot trigger always gets an explicit
            // start time.
            start = adjustStartDate(calendar, now, (start != null) ? start : now);
        }
        return start;
    }

    /**
     * Milliseconds between runs.
     */
    public long getRepeatInterval() {
        return repeatInterval;
    }

    public void setRepeatInterval(long repeatInterval) {
        this.repeatInterval = repeatInterval;
    }

    /**
     * Runs after the first one; -1 for no end.
     */
    public int getRepeatCount() {
        return repeatCount;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    /**
     * The time from which the start is adjusted; null means the time of build.
     */
    public Date getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(Date currentTime) {
        this.currentTime = currentTime;
    }

    /**
     * Whether a one-shot start falling in excluded calendar time is moved to the next included
     * time. Set it off when the start was already worked out against the calendar.
     */
    public boolean isAdjustStartTime() {
        return adjustStartTime;
    }

    public void setAdjustStartTime(boolean adjustStartTime) {
        this.adjustStartTime = adjustStartTime;
    }

    public String toString() {
        return super.toString() + "[repeatInterval=" + repeatInterval + ", repeatCount=" + repeatCount + "]";
    }
}
