package com.bt.platform.services.scheduler;

import com.bt.platform.services.scheduler.calendar.Calendar;
import com.bt.platform.services.scheduler.config.TaskConfig;
import com.bt.platform.services.scheduler.recurrence.Recurrence;

import java.util.Date;
import java.util.List;

/**
 * Scheduler Service to schedule the task.
 * 
 */
public interface SchedulerService {
    /**
     * Group used when a caller supplies no group name.
     */
    String DEFAULT_GROUP = "DEFAULT";

    /**
     * Schedule a task.
     * 
     * @param taskConfig
     * @param reccurrence
     * @return Date
     * @throws InvalidRecurrenceException
     */
    Date scheduleTask(TaskConfig taskConfig,
        Recurrence reccurrence) throws InvalidRecurrenceException;

    /**
     * Schedule a task.
     * 
     * @param task
     * @param reccurrence
     * @return Date
     * @throws InvalidRecurrenceException
     */
    Date scheduleTask(Task task,
        Recurrence reccurrence) throws InvalidRecurrenceException;

    /**
     * Reschedule the task.
     * 
     * @param taskName
     * @param taskGroup
     * @param reccurrence
     * @return Date
     * @throws InvalidRecurrenceException
     */
    Date rescheduleTask(String taskName,
        String taskGroup, Recurrence reccurrence)
        throws InvalidRecurrenceException;

    /**
     * Cancel the task that are scheduled.
     * 
     * @param taskName
     */
    void cancelTask(String taskName);

    /**
     * Remove the recurrence.
     * 
     * @param recurrenceName
     * @param recurrenceGroup
     */
    void removeRecurrence(String recurrenceName,
        String recurrenceGroup);

    /**
     * Initialize the scheduler.
     */
    void init();

    /**
     * Shutdown the scheduler.
     */
    void shutdown();

    /**
     * Start the scheduler.
     */
    void start();

    /**
     * Suspend the service.
     */
    void suspendService();

    /**
     * Resume the service
     */
    void resumeService();

    /**
     * Suspend the task.
     * 
     * @param taskName
     */
    void suspend(String taskName);

    /**
     * Suspend the task.
     * 
     * @param taskName
     */
    void suspend(String taskName,
        String taskGroup);

    /**
     * Suspends the task in the group.
     * 
     * @param taskGroup
     */
    void suspendTaskGroup(String taskGroup);

    /**
     * Resume the task.
     * 
     * @param taskName
     * @param taskGroup
     */
    void resume(String taskName,
        String taskGroup, long delay);

    /**
     * Resume the task.
     * 
     * @param taskName
     * @param taskGroup
     */
    void resume(String taskName,
        String taskGroup, long delay, boolean misfire);

    /**
     * Resume the task.
     * 
     * @param taskName
     */
    void resume(String taskName, long delay);

    /**
     * Resume the task group.
     * 
     * @param taskGroup
     */
    void resumeTaskGroup(String taskGroup, long delay);

    /**
     * Resume the task.
     * 
     * @param taskGroup
     */
    void resumeTaskGroup(String taskGroup, long delay, boolean misfire);

    /**
     * get the task scheduled.
     * 
     * @param taskName
     * @return boolean
     */
    boolean isTaskScheduled(String taskName);

    /**
     * get the task scheduled.
     * 
     * @param taskName
     * @return boolean
     */
    boolean isTaskScheduled(String taskName,
        String taskGroup);

    /**
     * Cancel the tasks.
     * 
     * @param taskName
     */
    void cancelTask(String taskName,
        String taskGroup);

    /**
     * Cancel the tasks.
     * 
     * @param taskName
     */
    void cancelTaskGroup(String taskName);

    /**
     * Cancell all
     */
    void cancelAll();

    /**
     * Get the next fire time.
     * 
     * @param taskName
     * @param taskGroup
     */
    Date getNextFireTime(String taskName,
        String taskGroup);

    /**
     * get the time elapsed.
     * 
     * @param taskName
     * @param taskGroup
     * @return long
     */
    long getTimeElapsed(String taskName,
        String taskGroup);

    /**
     * Get the recurrence groups.
     * 
     * @return List<String>
     */
    List<String> getRecurrenceGroups();

    /**
     * Get the recurrence names.
     * 
     * @param recurrenceGroup
     * @return List<String>
     */
    List<String> getRecurrenceNames(String recurrenceGroup);

    /**
     * get the task if it is suspended.
     * 
     * @param taskName
     * @param taskGroup
     */
    boolean isTaskSuspended(String taskName,
        String taskGroup);

    /**
     * get Group Names.
     * 
     * @return List<String>
     */
    List<String> getGroupNames();

    /**
     * get Task Names.
     * 
     * @param taskGroup
     * @return List<String>
     */
    List<String> getTaskNames(String taskGroup);

    /**
     * Get all tasks scheduled.
     * 
     * @return List<TaskConfig>
     */
    List<TaskConfig> getScheduledTasks();

    /**
     * Get scheduled tasks by name and group.
     * 
     * @param taskName
     * @param taskGroup
     * @return TaskConfig
     */
    TaskConfig getScheduledTask(String taskName,
        String taskGroup);

    /**
     * Get the calendar instance for a name.
     * 
     * @param calendarName
     * @return Calendar
     * @throws SchedulerException
     */
    com.bt.platform.services.scheduler.calendar.Calendar getCalendar(String calendarName)
        throws SchedulerException;

    /**
     * add Calendar for a date.
     * 
     * @param calendar
     * 
     * @throws SchedulerException
     */
    void addCalendar(com.bt.platform.services.scheduler.calendar.Calendar calendar) throws SchedulerException;

    /**
     * add Calendar for a date.
     * 
     * @param calendar
     * 
     * @throws SchedulerException
     */
    void addCalendar(com.bt.platform.services.scheduler.calendar.Calendar calendar,
        boolean triggersForName, boolean triggersForDate) throws SchedulerException;

    /**
     * remove Calendar for a date.
     * 
     * @param calendarName
     * 
     * @throws SchedulerException
     */
    void removeCalendar(String calendarName) throws SchedulerException;

    /**
     * Get calendars
     * 
     * @return List<Calendar>
     */
    List<com.bt.platform.services.scheduler.calendar.Calendar> getCalendars();

    /**
     * Get calendar names
     * 
     * @return List<String>
     */
    List<String> getCalendarNames();
}
