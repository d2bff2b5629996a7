/*
 * Creates and registers the JVM health parameters MBean when the class loads. It schedules
 * JVMHealthMonitoringTask on the non-persistent scheduler to run repeatedly at the configured
 * check interval. Scheduling happens from execute only when the parameters enable start at
 * startup, or on demand through startMonitoring; stopMonitoring cancels the task and resets its
 * baselines. Start, stop and status calls all lock the class, so they do not interleave.
 */
package com.bt.platform.services.utils.jvm;

import com.bt.platform.services.Task;
import com.bt.platform.services.exceptions.ServiceException;
import com.bt.platform.services.scheduler.SchedulerServiceFactory;
import com.bt.platform.services.scheduler.config.TaskConfig;
import com.bt.platform.services.scheduler.recurrence.RecurrenceFactory;
import com.bt.platform.services.scheduler.recurrence.SimpleRecurrence;
import com.bt.platform.utils.config.MBeanManager;

public class JVMMonitoringTaskInitializer implements Task {
    private static final String TASK_NAME = "jvmhealthmonitor";
    private static final String TASK_GROUP_NAME = "jvmhealthmonitorgroup";
    /**
     * Records that this class scheduled the task; stopping and the status check require it
     * together with the scheduler's own record.
     */
    private static boolean wasTaskStarted;
    private static JVMHealthParametersMBeanC mBean = null;

    static {
        wasTaskStarted = false;
        mBean = null;
        // Registered once per class load; getMBean hands this same instance to the monitoring
        // task.
        mBean = new JVMHealthParametersMBeanC("config.jvmhealth.JVMHealthParameters", "platform.jvmhealth.JVMHealthParameters");
        MBeanManager.registerMBean(mBean);
    }

    public JVMMonitoringTaskInitializer() {
    }
    /**
     * Returns null in every case; any failure, including an already scheduled task, is rethrown as
     * a ServiceException.
     */
    @Override
    public Object execute(Object[] args) throws ServiceException {
        synchronized (JVMMonitoringTaskInitializer.class) {
            try {
                if (!mBean.shouldStartAtStartup()) return null;

                startTask();
            } catch (Throwable th) {
                throw new ServiceException(th,
                        "Unable to schedule JVM health monitoring task");
            }
        }

        return null;
    }

    public static synchronized void startMonitoring() throws ServiceException {
        startTask();
    }

    private static void startTask() throws ServiceException {
        try {
            TaskConfig healthMonitoringTask;
            SimpleRecurrence recurrence;
            // Scheduling a second time is refused with a ServiceException, which the catch below
            // wraps again.
            if (SchedulerServiceFactory.getNonPersistentSchedulerInstance().isTaskScheduled(TASK_NAME, TASK_GROUP_NAME)) {
                throw new ServiceException("", "The task is already scheduled");
            }

            healthMonitoringTask = new TaskConfig();
            healthMonitoringTask.setClassName(JVMHealthMonitoringTask.class.getName());
            healthMonitoringTask.setName(TASK_NAME);
            healthMonitoringTask.setGroup(TASK_GROUP_NAME);

            recurrence = (SimpleRecurrence) RecurrenceFactory.getRecurrenceByName("SimpleSchedule");
            recurrence.setGroup(TASK_GROUP_NAME);
            recurrence.setName(TASK_NAME);
            // The interval comes from the MBean and is ten minutes by default; the repeat count is
            // fixed at -1 and does not use the MBean's repeat-count setting.
            recurrence.setRepeatInterval(mBean.getCheckInterval());
            recurrence.setRepeatCount(-1);

            SchedulerServiceFactory.getNonPersistentSchedulerInstance().scheduleTask(healthMonitoringTask, recurrence);
            wasTaskStarted = true;
        } catch (Throwable th) {
            throw new ServiceException(th,
                    "Unable to schedule JVM health monitoring task");
        }
    }

    public static synchronized void stopMonitoring() throws ServiceException {
        try {
            // Cancels only if this class started the task and it is still scheduled; the task's
            // baselines and the started flag are reset in either case.
            if ( wasTaskStarted && SchedulerServiceFactory.getNonPersistentSchedulerInstance().isTaskScheduled(TASK_NAME, TASK_GROUP_NAME) ) {
                SchedulerServiceFactory.getNonPersistentSchedulerInstance().cancelTask(TASK_NAME, TASK_GROUP_NAME);
            }

            JVMHealthMonitoringTask.reset();
            wasTaskStarted = false;

        } catch (Throwable t) {
            throw new ServiceException(t,
                    "Unable to cancel the JVM health monitoring task");
        }
    }

    public static synchronized boolean isHealthMonitorRunning() {
        return (wasTaskStarted && SchedulerServiceFactory.getNonPersistentSchedulerInstance().isTaskScheduled(TASK_NAME, TASK_GROUP_NAME));
    }

    public static JVMHealthParametersMBean getMBean() {
        return mBean;
    }
}
