package com.bt.platform.services.scheduler.calendar;

import com.bt.platform.services.scheduler.SchedulerException;

import java.util.Date;
import java.util.TimeZone;

import org.quartz.CronExpression;
import org.quartz.impl.calendar.BaseCalendar;
import org.quartz.impl.calendar.CronCalendar;
import org.quartz.impl.calendar.DailyCalendar;

/**
 * Base for scheduler calendars backed by a Quartz calendar. Durations are worked out by splitting
 * time into spans over which the Quartz calendar (and every base calendar chained to it) either
 * includes or excludes all of the span. Span ends are the day starts in each calendar's time zone,
 * the time range edges of a DailyCalendar and the match changes of a CronCalendar; other calendar
 * types are taken to include or exclude whole days.
 */
public abstract class AbstractCalendar implements Calendar {
    private static final long serialVersionUID = 1L;

    /**
     * How far past the range end addExcludedDuration looks for included time before giving up.
     */
    private static final long MAX_SEARCH_MILLIS = 5L * 366 * 24 * 60 * 60 * 1000;

    private final String name;

    /**
     * Constructor.
     * 
     * @param name
     */
    protected AbstractCalendar(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The Quartz calendar registered with the scheduler for this calendar.
     * 
     * @return org.quartz.Calendar
     */
    public abstract org.quartz.Calendar getCalendarImpl();

    /**
     * Walks the range span by span, testing each span once. An empty or reversed range skips the
     * loop and gives 0.
     */
    public long getExcludedDuration(Range range) {
        long end = range.getEnd();
        long time = range.getStart();
        long excluded = 0;
        while (time < end) {
            // Clipping to end keeps the last span inside the range. For example, with the next day
            // start at midnight and end at 06:00, the last span stops at 06:00.
            long next = Math.min(getNextBoundary(time), end);
            if (!isSpanIncluded(time, next)) {
                excluded += next - time;
            }
            time = next;
        }
        return excluded;
    }

    public long addExcludedDuration(Range range) {
        long remaining = range.getEnd() - range.getStart();
        // A reversed range is returned as is. An empty range falls through and gives the first
        // included time at or after the start.
        if (remaining < 0) {
            return range.getEnd();
        }
        long time = range.getStart();
        // Caps the search, so a calendar that excludes everything throws instead of looping for
        // ever. The cap stops at Long.MAX_VALUE rather than overflowing.
        long limit = (range.getEnd() > Long.MAX_VALUE - MAX_SEARCH_MILLIS) ? Long.MAX_VALUE
            : range.getEnd() + MAX_SEARCH_MILLIS;
        while (time < limit) {
            long next = getNextBoundary(time);
            if (isSpanIncluded(time, next)) {
                // A result on the span end could be excluded time, so it is taken from the next
                // included span instead.
                if (next - time > remaining) {
                    return time + remaining;
                }
                remaining -= next - time;
            }
            time = next;
        }
        throw new SchedulerException("Calendar " + name + " has no included time left after " + new Date(range.getEnd()));
    }

    /**
     * Whether the span [start, end), over which inclusion does not change, is included.
     */
    private boolean isSpanIncluded(long start, long end) {
        // One probe is enough because inclusion does not change within the span. The midpoint
        // keeps the probe away from both edges.
        return getCalendarImpl().isTimeIncluded(start + (end - start) / 2);
    }

    /**
     * The first time after the given one at which the calendar may change from included to
     * excluded or back.
     * 
     * @param time
     * @return long, always greater than time
     */
    protected long getNextBoundary(long time) {
        long next = Long.MAX_VALUE;
        // Base calendars are walked too, because a time excluded by any calendar in the chain is
        // excluded by the whole chain.
        for (org.quartz.Calendar cal = getCalendarImpl(); cal != null; cal = cal.getBaseCalendar()) {
            next = Math.min(next, getNextDayStart(time, getTimeZone(cal)));
            if (cal instanceof DailyCalendar) {
                DailyCalendar daily = (DailyCalendar) cal;
                // The range end is the last excluded (or, inverted, included) millisecond.
                long rangeStart = daily.getTimeRangeStartingTimeInMillis(time);
                long rangeEnd = daily.getTimeRangeEndingTimeInMillis(time) + 1;
                // Only edges after time are used, so the result stays greater than time. For
                // example, a range ending at 16:59:59.999 gives a boundary at 17:00:00.000.
                if (rangeStart > time) {
                    next = Math.min(next, rangeStart);
                }
                if (rangeEnd > time) {
                    next = Math.min(next, rangeEnd);
                }
            } else if (cal instanceof CronCalendar && !isWholeDays(((CronCalendar) cal).getCronExpression())) {
                CronExpression expression = ((CronCalendar) cal).getCronExpression();
                Date date = new Date(time);
                // Inside a match, the next change is the first non-matching time. Outside a match,
                // it is the next matching time.
                Date change = expression.isSatisfiedBy(date) ? expression.getNextInvalidTimeAfter(date)
                    : expression.getNextValidTimeAfter(date);
                // A null (no further change) or a time not after time is ignored, so the result
                // stays greater than time.
                if (change != null && change.getTime() > time) {
                    next = Math.min(next, change.getTime());
                }
            }
        }
        // Reached only when getCalendarImpl returns null, since every calendar in the chain adds
        // its next day start.
        if (next == Long.MAX_VALUE) {
            next = getNextDayStart(time, TimeZone.getDefault());
        }
        return next;
    }

    /**
     * Whether the expression matches every second of the days it matches (seconds, minutes and hours
     * all "*", as SchedulerHelper writes them), so that it changes only at day starts; finding the end
     * of a matched day second by second would be slow.
     */
    private static boolean isWholeDays(CronExpression expression) {
        // For example, "* * * ? * MON-FRI" passes and "0 0 9 * * ?" does not. At least four fields
        // are needed.
        String[] fields = expression.getCronExpression().trim().split("\\s+");
        return fields.length > 3 && "*".equals(fields[0]) && "*".equals(fields[1]) && "*".equals(fields[2]);
    }

    private static TimeZone getTimeZone(org.quartz.Calendar cal) {
        TimeZone tz = null;
        if (cal instanceof BaseCalendar) {
            tz = ((BaseCalendar) cal).getTimeZone();
        }
        return (tz != null) ? tz : TimeZone.getDefault();
    }

    private static long getNextDayStart(long time, TimeZone tz) {
        // The day start is taken in the calendar's own zone, and add(DATE, 1) gives
        // daylight-saving days their 23 or 25 hours.
        java.util.Calendar day = java.util.Calendar.getInstance(tz);
        day.setTimeInMillis(time);
        day.set(java.util.Calendar.HOUR_OF_DAY, 0);
        day.set(java.util.Calendar.MINUTE, 0);
        day.set(java.util.Calendar.SECOND, 0);
        day.set(java.util.Calendar.MILLISECOND, 0);
        day.add(java.util.Calendar.DATE, 1);
        return day.getTimeInMillis();
    }

    public String toString() {
        return getClass().getSimpleName() + "[name=" + name + ", impl=" + getCalendarImpl() + "]";
    }
}
