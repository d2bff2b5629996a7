package com.bt.platform.services.scheduler.recurrence;

import com.bt.platform.services.scheduler.InvalidRecurrenceException;
import com.bt.platform.services.scheduler.calendar.Calendar;

import java.util.Date;

import org.quartz.ScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;

/**
 * When and how often a task runs. A recurrence becomes a Quartz trigger keyed by its name and
 * group; it is built against its calendar with build() before getTrigger() is read.
 * A missing name falls back to the job name, and a missing group to the job group, then to
 * "DEFAULT", so that the trigger is keyed like the task it runs.
 */
public abstract class Recurrence {
    private static final String DEFAULT_GROUP = "DEFAULT";

    private String name;
    private String group;
    private String jobName;
    private String jobGroup;
    private String calendarName;
    private Date startTime;
    private Date endTime;
    private boolean suspendOnCreate;
    private Trigger trigger;

    /**
     * Builds the trigger.
     * 
     * @param calendar The calendar named by getCalendarName(), or null for none. Times it
     *            excludes are skipped when the trigger fires.
     * @throws InvalidRecurrenceException
     */
    public void build(Calendar calendar) throws InvalidRecurrenceException {
        TriggerBuilder<Trigger> builder = TriggerBuilder.newTrigger();
        // An empty name counts as missing, like null. For example, name "" with jobName "Backup"
        // gives the trigger name "Backup".
        String triggerName = isEmpty(name) ? jobName : name;
        String triggerGroup = isEmpty(group) ? jobGroup : group;
        // Checked after the job group fallback, so a trigger with neither group lands in DEFAULT,
        // the same group forJob gets below.
        if (isEmpty(triggerGroup)) {
            triggerGroup = DEFAULT_GROUP;
        }
        // Without any name Quartz generates a unique one.
        if (!isEmpty(triggerName)) {
            builder.withIdentity(triggerName, triggerGroup);
        }
        // Without a job name the trigger is built without being bound to a job.
        if (!isEmpty(jobName)) {
            // An empty job group falls back to DEFAULT, as the trigger group does above.
            builder.forJob(jobName, isEmpty(jobGroup) ? DEFAULT_GROUP : jobGroup);
        }
        if (calendar != null) {
            // Only the name is passed, so a calendar of that name must be registered with the
            // scheduler for the trigger to use it.
            builder.modifiedByCalendar(calendar.getName());
        }
        // No start time means start now.
        Date start = getFirstStartTime(calendar);
        if (start != null) {
            builder.startAt(start);
        }
        // A null end time leaves the trigger without an end.
        if (endTime != null) {
            builder.endAt(endTime);
        }
        try {
            // The trigger is assigned only when build succeeds, so a failed build keeps the
            // previous trigger. Only the IllegalArgumentException from values Quartz rejects is
            // wrapped, since getScheduleBuilder throws InvalidRecurrenceException itself.
            trigger = builder.withSchedule(getScheduleBuilder()).build();
        } catch (IllegalArgumentException e) {
            throw new InvalidRecurrenceException(e, "Invalid recurrence " + this + ": " + e.getMessage());
        }
    }

    /**
     * The trigger made by the last build(), or null before the first build.
     * 
     * @return Trigger
     */
    public Trigger getTrigger() {
        return trigger;
    }

    /**
     * The Quartz schedule of this recurrence.
     * 
     * @throws InvalidRecurrenceException
     */
    protected abstract ScheduleBuilder<? extends Trigger> getScheduleBuilder() throws InvalidRecurrenceException;

    /**
     * The start time given to the trigger; null means now.
     * 
     * @param calendar The calendar the trigger is built with, may be null.
     */
    protected Date getFirstStartTime(Calendar calendar) {
        return startTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public String getJobGroup() {
        return jobGroup;
    }

    public void setJobGroup(String jobGroup) {
        this.jobGroup = jobGroup;
    }

    /**
     * The name of the scheduler calendar whose excluded times the recurrence skips, or null.
     */
    public String getCalendarName() {
        return calendarName;
    }

    public void setCalendarName(String calendarName) {
        this.calendarName = calendarName;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    /**
     * Whether the task is paused right after it is scheduled.
     */
    public boolean isSuspendOnCreate() {
        return suspendOnCreate;
    }

    public void setSuspendOnCreate(boolean suspendOnCreate) {
        this.suspendOnCreate = suspendOnCreate;
    }

    public String toString() {
        return getClass().getSimpleName() + "[name=" + name + ", group=" + group + ", jobName=" + jobName
            + ", jobGroup=" + jobGroup + ", calendar=" + calendarName + ", start=" + startTime + ", end="
            + endTime + "]";
    }

    /**
     * Empty strings count as missing, so blank config values take the fallbacks.
     */
    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
