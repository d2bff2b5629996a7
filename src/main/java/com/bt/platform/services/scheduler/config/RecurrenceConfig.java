package com.bt.platform.services.scheduler.config;

import com.bt.platform.services.scheduler.recurrence.CronRecurrence;
import com.bt.platform.services.scheduler.recurrence.SimpleRecurrence;
import com.bt.platform.utils.logger.Logger;

import org.quartz.CronExpression;

/**
 * One entry of a scheduler configuration: a task with either a cron or a simple recurrence. When
 * both are given the cron recurrence is used.
 */
public class RecurrenceConfig {
    private static final Logger logger = Logger.getLogger(RecurrenceConfig.class);

    private TaskConfig task;
    private CronRecurrence cronRecurrence;
    private SimpleRecurrence simpleRecurrence;
    private boolean persistent;
    private boolean reschedule;

    public TaskConfig getTask() {
        return task;
    }

    public void setTask(TaskConfig task) {
        this.task = task;
    }

    public CronRecurrence getCronRecurrence() {
        return cronRecurrence;
    }

    public void setCronRecurrence(CronRecurrence cronRecurrence) {
        this.cronRecurrence = cronRecurrence;
    }

    public SimpleRecurrence getSimpleRecurrence() {
        return simpleRecurrence;
    }

    public void setSimpleRecurrence(SimpleRecurrence simpleRecurrence) {
        this.simpleRecurrence = simpleRecurrence;
    }

    /**
     * Whether the task goes to the persistent scheduler.
     */
    public boolean isPersistent() {
        return persistent;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    /**
     * Whether a task already scheduled under the same name is replaced.
     */
    public boolean isReschedule() {
        return reschedule;
    }

    public void setReschedule(boolean reschedule) {
        this.reschedule = reschedule;
    }

    /**
     * Checks that the entry names a task with a name and class, and a usable recurrence. The
     * reason for a failure is logged.
     * 
     * @return boolean
     */
    public boolean validate() {
        if (task == null) {
            logger.warn("Invalid scheduler config: no task");
            return false;
        }
        // Built before the name checks, so a null name or group shows as "null" in the log.
        String taskDesc = "task name:" + task.getName() + " group:" + task.getGroup();
        // Blank values count as missing, so names or classes made only of whitespace are rejected
        // too.
        if (isEmpty(task.getName()) || isEmpty(task.getClassName())) {
            logger.warn("Invalid scheduler config: task name and class are required, " + taskDesc);
            return false;
        }
        // Cron is checked first. When it is present, the simple recurrence is not validated at
        // all.
        if (cronRecurrence != null) {
            String expression = cronRecurrence.getCronExpression();
            // Null is rejected before the expression is parsed.
            if (expression == null || !CronExpression.isValidExpression(expression)) {
                logger.warn("Invalid scheduler config: bad cron expression '" + expression + "', " + taskDesc);
                return false;
            }
        } else if (simpleRecurrence != null) {
            int repeatCount = simpleRecurrence.getRepeatCount();
            // The lower bound of -1 matches Quartz's repeat-indefinitely count.
            if (repeatCount < -1) {
                logger.warn("Invalid scheduler config: repeat count " + repeatCount + ", " + taskDesc);
                return false;
            }
            // A repeating recurrence needs a positive interval.
            if (repeatCount != 0 && simpleRecurrence.getRepeatInterval() <= 0) {
                logger.warn("Invalid scheduler config: repeat interval "
                    + simpleRecurrence.getRepeatInterval() + ", " + taskDesc);
                return false;
            }
        } else {
            logger.warn("Invalid scheduler config: no recurrence, " + taskDesc);
            return false;
        }
        return true;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
