package com.bt.platform.services.scheduler.calendar;

/**
 * Makes scheduler calendars for the Quartz calendars held by a scheduler.
 */
public final class CalendarFactory {
    /**
     * The factory holds no state, so one shared instance serves all callers.
     */
    private static final CalendarFactory INSTANCE = new CalendarFactory();

    private CalendarFactory() {
    }

    /**
     * Get the factory.
     * 
     * @return CalendarFactory
     */
    public static CalendarFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Get the scheduler calendar for a Quartz calendar.
     * 
     * @param name The name the Quartz calendar is registered under.
     * @param calendarImpl
     * @return Calendar
     */
    public Calendar getCalendar(String name, org.quartz.Calendar calendarImpl) {
        // Returns a new wrapper on every call, so two calls with the same arguments give distinct
        // objects.
        return new CalendarC(name, calendarImpl);
    }
}
