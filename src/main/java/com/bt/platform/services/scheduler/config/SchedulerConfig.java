package com.bt.platform.services.scheduler.config;

import java.util.ArrayList;

/**
 * Root of a scheduler configuration: the list of tasks to schedule, each with its recurrence.
 */
public class SchedulerConfig {
    private ArrayList<RecurrenceConfig> recurrenceConfig = new ArrayList<RecurrenceConfig>();

    public ArrayList<RecurrenceConfig> getRecurrenceConfig() {
        return recurrenceConfig;
    }

    /**
     * The caller's list is stored itself, not copied, so later changes through either reference
     * are shared.
     */
    public void setRecurrenceConfig(ArrayList<RecurrenceConfig> recurrenceConfig) {
        this.recurrenceConfig = recurrenceConfig;
    }

    /**
     * Adds one entry.
     * 
     * @param config
     */
    public void addRecurrenceConfig(RecurrenceConfig config) {
        // setRecurrenceConfig(null) may have cleared the list; it is recreated here so adding
        // still works.
        if (recurrenceConfig == null) {
            recurrenceConfig = new ArrayList<RecurrenceConfig>();
        }
        recurrenceConfig.add(config);
    }
}
