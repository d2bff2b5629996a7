/*
 * Schedules tasks described by a Castor-mapped scheduler configuration, read either from a
 * classpath XML resource or from a SchedulerConfig that is already built. Every recurrence entry
 * is validated before any is scheduled. Each entry then picks a cron or simple recurrence and a
 * target service from SchedulerServiceFactory. It schedules, reschedules or skips its task
 * depending on whether that task is already scheduled and on the entry's reschedule flag.
 */
package com.bt.platform.services.scheduler;

import com.bt.platform.services.scheduler.config.RecurrenceConfig;
import com.bt.platform.services.scheduler.config.SchedulerConfig;
import com.bt.platform.services.scheduler.config.TaskConfig;
import com.bt.platform.services.scheduler.recurrence.Recurrence;
import com.bt.platform.services.utils.xml.castor.CastorUtils;
import com.bt.platform.utils.logger.Logger;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;

public final class SchedulerServiceManager {
    private static final Logger logger = Logger
        .getLogger(SchedulerServiceManager.class);

    private SchedulerServiceManager() {
    }

    /**
     * Schedule task from xml.
     * 
     * @param schedulerConfig
     */
    public static void scheduleTaskFromXml(final String schedulerConfig) {
        scheduleTaskFromXml(schedulerConfig, null);
    }

    /**
     * Schedule task from xml.
     * 
     * @param schedulerConfig
     * @param customSchedulerName
     */
    public static void scheduleTaskFromXml(String schedulerConfig,
        String customSchedulerName) {
        // Schedule each task from the given configuration.
        try {
            // The resource is looked up through the context class loader. A missing resource makes
            // getResourceAsStream return null, and the exception that follows is rewrapped as a
            // SchedulerException. The same happens to any unmarshalling failure or any
            // SchedulerException thrown while scheduling.
            Reader reader = new InputStreamReader(Thread.currentThread()
                .getContextClassLoader().getResourceAsStream(schedulerConfig));
            SchedulerConfig schedConfig = (SchedulerConfig) CastorUtils
                .unmarshal(reader);
            scheduleTaskFromConfig(schedConfig, customSchedulerName);

        }
        catch (Exception e) {
            throw new SchedulerException(e, "Unable to schedule task");
        }

    }

    /**
     * Scheduler from config.
     * 
     * @param schedConfig
     */
    public static void scheduleTaskFromConfig(final SchedulerConfig schedConfig) {
        scheduleTaskFromConfig(schedConfig, null);
    }

    /**
     * Scheduler from config.
     * 
     * @param schedConfig
     */
    public static void scheduleTaskFromConfig(final SchedulerConfig schedConfig,
        String customSchedulerName) {
        ArrayList<RecurrenceConfig> recurrenceConfigList = schedConfig
            .getRecurrenceConfig();

        // Validate each entry.
        for (Iterator<RecurrenceConfig> iter = recurrenceConfigList.iterator(); iter
            .hasNext();) {
            RecurrenceConfig element = iter.next();
            // Because every entry is checked first, one invalid entry stops the run before any
            // task has been scheduled.
            if (!element.validate()) {
                throw new SchedulerException("The config is not valid.");
            }
        }

        for (Iterator<RecurrenceConfig> iter = recurrenceConfigList.iterator(); iter
            .hasNext();) {
            RecurrenceConfig recurrenceConfig = iter.next();
            try {
                TaskConfig taskConfig = recurrenceConfig.getTask();

                // Get the recurrence.
                Recurrence recurrence = (recurrenceConfig.getCronRecurrence() != null) ? recurrenceConfig
                    .getCronRecurrence()
                    : recurrenceConfig.getSimpleRecurrence();
                SchedulerService service = null;
                // A named scheduler must already be registered through addCustomSchedulerInstance.
                // Otherwise the lookup returns null and isTaskScheduled throws
                // NullPointerException, which the catch below does not handle.
                if (customSchedulerName != null) {
                    service = SchedulerServiceFactory
                        .getSchedulerInstance(customSchedulerName);
                }
                else {
                    // Passing false for isXA selects either the non-persistent instance or the
                    // persistent instance built with the two-argument constructor.
                    service = SchedulerServiceFactory.getSchedulerInstance(
                        recurrenceConfig.isPersistent(), false);
                }
                if (service.isTaskScheduled(taskConfig.getName(),
                    taskConfig.getGroup())) {
                    if (recurrenceConfig.isReschedule()) {

                        // Cancels using the task's name and group, as the check above does.
                        service.cancelTask(taskConfig.getName(),
                            taskConfig.getGroup());
                        // Rescheduling drops the existing schedule and builds a fresh one from
                        // this entry's task config and recurrence.
                        service.scheduleTask(taskConfig, recurrence);
                    }
                    else {
                        logger
                            .warn("The task name:" + taskConfig.getName()
                                + " group:" + taskConfig.getGroup()
                                + " is already scheduled, not rescheduling.");
                    }
                }
                else {
                    service.scheduleTask(taskConfig, recurrence);
                }
            }
            catch (InvalidRecurrenceException e) {
                // The first invalid recurrence ends the loop, and entries handled before it stay
                // scheduled.
                throw new SchedulerException(e, "Unable to schedule task");
            }
        }
    }
}
