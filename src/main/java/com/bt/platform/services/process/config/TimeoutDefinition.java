package com.bt.platform.services.process.config;

import com.bt.platform.utils.datetime.TimeInterval;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Encapsulates the configuration for a timeout event.
 * 
 */
public class TimeoutDefinition implements Serializable, Cloneable {

    private int seconds;
    private int minutes;
    private int hours;
    private int days;
    private int months;
    private int years;
    private int millis;
    private TimeInterval timeInterval;

    public TimeoutDefinition() {

    }

    /**
     * Construct the timeout definition with the given information.
     * 
     * @param years Years
     * @param months Months
     * @param days Days
     * @param hr Hours
     * @param min Minutes
     * @param sec Seconds
     */
    public TimeoutDefinition(int years, int months, int days, int hr, int min,
            int sec) {
        // Runs the hour, minute and second constructor first, then sets the larger units.
        this(hr, min, sec);
        this.years = years;
        this.months = months;
        this.days = days;
    }

    /**
     * Construct the timeout definition with the given information.
     * 
     * @param hr Hours
     * @param min Minutes
     * @param sec Seconds
     */
    public TimeoutDefinition(int hr, int min, int sec) {
        this.hours = hr;
        this.minutes = min;
        this.seconds = sec;
    }

    /**
     * Construct the timeout definition with the given information.
     * 
     * @param time Time
     * @param unit Time units
     */
    public TimeoutDefinition(int time, int unit) {
        // HOUR and HOUR_OF_DAY both map to hours; any unit not listed here leaves all fields at
        // zero.
        if (unit == Calendar.HOUR || unit == Calendar.HOUR_OF_DAY) {
            hours = time;
        } else if (unit == Calendar.MINUTE) {
            minutes = time;
        } else if (unit == Calendar.SECOND) {
            seconds = time;
        } else if (unit == Calendar.MILLISECOND) {
            // Only this constructor and setMillis set millis.
            millis = time;
        } else if (unit == Calendar.DAY_OF_YEAR) {
            days = time;
        } else if (unit == Calendar.MONTH) {
            months = time;
        } else if (unit == Calendar.YEAR) {
            years = time;
        }
    }

    public int getDays() {
        return days;
    }

    /**
     * @param days the days to set
     */
    public void setDays(int days) {
        this.days = days;
    }

    public int getHours() {
        return hours;
    }

    /**
     * @param hours the hours to set
     */
    public void setHours(int hours) {
        this.hours = hours;
    }

    public int getMinutes() {
        return minutes;
    }

    /**
     * @param minutes the minutes to set
     */
    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public int getMonths() {
        return months;
    }

    /**
     * @param months the months to set
     */
    public void setMonths(int months) {
        this.months = months;
    }

    public int getSeconds() {
        return seconds;
    }

    /**
     * @param seconds the seconds to set
     */
    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public int getMillis() {
        return millis;
    }

    /**
     * @param millis
     */
    public void setMillis(int millis) {
        this.millis = millis;
    }
    
    public int getYears() {
        return years;
    }

    /**
     * @param years the years to set
     */
    public void setYears(int years) {
        this.years = years;
    }

    /**
     * Get the timeout value in milli second.
     * 
     * @return timeout value in milli seconds.
     */
    public long getTimeoutMillis() {
        // The duration depends on when the interval was first built. For example, one month
        // counted from a 31-day month differs from one counted from a 30-day month.
        return getTimeInterval().getDurationInMillis();
    }

    /**
     * Get the time interval.
     * 
     * @return the time interval.
     */
    public TimeInterval getTimeInterval() {
        // Double-checked lazy init. The field is not volatile, so each thread can still see a
        // half-built interval. Once built, the interval is never recomputed, even after a setter
        // changes a field.
        if (timeInterval == null) {
            synchronized (this) {
                if (timeInterval == null) {
                    Calendar from = Calendar.getInstance();
                    Calendar to = getCalendar();
                    timeInterval = new TimeInterval(from, to);
                }
            }
        }
        return timeInterval;
    }

    private Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance();
        // Zero or negative fields are skipped, so negative timeouts are ignored rather than
        // subtracted.
        if (years > 0) {
            calendar.add(Calendar.YEAR, years);
        }
        if (months > 0) {
            calendar.add(Calendar.MONTH, months);
        }
        if (days > 0) {
            calendar.add(Calendar.DAY_OF_YEAR, days);
        }
        if (hours > 0) {
            // Calendar.HOUR is the 12-hour field, but adding to it still shifts the time by whole
            // hours.
            calendar.add(Calendar.HOUR, hours);
        }
        if (minutes > 0) {
            calendar.add(Calendar.MINUTE, minutes);
        }
        if (seconds > 0) {
            calendar.add(Calendar.SECOND, seconds);
        }
        if (millis > 0) {
            calendar.add(Calendar.MILLISECOND, millis);
        }
        return calendar;
    }

    public TimeoutDefinition clone() throws CloneNotSupportedException {
        // super.clone already copies all fields, millis included. The explicit setters copy the
        // same values again.
        TimeoutDefinition clonedTimeout =  (TimeoutDefinition)super.clone();
        clonedTimeout.setDays(this.days);
        clonedTimeout.setHours(this.hours);
        clonedTimeout.setMinutes(this.minutes);
        clonedTimeout.setMonths(this.months);
        clonedTimeout.setSeconds(this.seconds);
        clonedTimeout.setYears(this.years);
        // The cached interval is shared with the clone. Changing the clone's fields later does not
        // change its timeout.
        clonedTimeout.timeInterval = this.timeInterval;
        return clonedTimeout;
    }

    
    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return getTimeInterval().toString();
    }


}
