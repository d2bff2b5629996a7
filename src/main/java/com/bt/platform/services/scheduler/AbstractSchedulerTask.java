package com.bt.platform.services.scheduler;

/**
 * Base for tasks that carry their own name and group, so they can be scheduled directly with
 * SchedulerService.scheduleTask(Task, Recurrence). A null or empty group means the default group.
 */
public abstract class AbstractSchedulerTask implements Task {
    /**
     * Both fields stay null when the scheduler builds the task with the no-arg constructor, unless
     * they are set afterwards.
     */
    private String name;
    /**
     * Null or empty means the default group.
     */
    private String group;

    /**
     * Constructor, used when the scheduler creates the task to run it.
     */
    public AbstractSchedulerTask() {
    }

    /**
     * Constructor.
     * 
     * @param name
     * @param group
     */
    public AbstractSchedulerTask(String name, String group) {
        this.name = name;
        this.group = group;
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
}
