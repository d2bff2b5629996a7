package com.bt.platform.services.scheduler.calendar;

/**
 * Scheduler calendar wrapping any Quartz calendar, such as a
 * org.quartz.impl.calendar.HolidayCalendar.
 */
public class CalendarC extends AbstractCalendar {
    private static final long serialVersionUID = 1L;

    /**
     * Never null after construction, because the duration methods in the base class call this on
     * every span.
     */
    private final org.quartz.Calendar calendarImpl;

    /**
     * Constructor.
     * 
     * @param name The name to register the calendar under.
     * @param calendarImpl
     */
    public CalendarC(String name, org.quartz.Calendar calendarImpl) {
        super(name);
        // Fails at construction rather than at the first duration call.
        if (calendarImpl == null) {
            throw new IllegalArgumentException("No Quartz calendar given for calendar:" + name);
        }
        this.calendarImpl = calendarImpl;
    }

    public org.quartz.Calendar getCalendarImpl() {
        return calendarImpl;
    }
}
