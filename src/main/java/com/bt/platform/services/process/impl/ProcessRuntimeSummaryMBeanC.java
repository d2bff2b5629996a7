/*
 * Keeps per-process counts of started, running, finished and failed processes, plus the minimum,
 * maximum and average finish duration in seconds, and republishes every changed value as a
 * property on a DynamicMBean named after the process. The constructor creates the bean and, only
 * if it is registered, seeds the four counts from values the bean already holds. The increment
 * methods are synchronized so that each counter update and its published property stay in step. A
 * start raises the running count and a finish lowers it.
 */
package com.bt.platform.services.process.impl;

import com.bt.platform.services.process.Milestone;
import com.bt.platform.services.process.ProcessRuntimeSummaryMBean;
import com.bt.platform.utils.config.DynamicMBean;

/**
 * @see ProcessRuntimeSummaryMBean
 * 
 * 
 */
final class ProcessRuntimeSummaryMBeanC implements ProcessRuntimeSummaryMBean {

    private int totalProcessCount;

    private int currentRunningProcessCount;
    
    private int finishedProcessCount;
    
    private int failedProcessCount;

    private float maxProcessMilestone;
    
    private float minProcessMilestone;
    
    private float avProcessMilestone;

    /**
     * Wall-clock milliseconds of the first start; 0 means no start has been counted yet.
     */
    private long initialRunningTime;

    private long initialFailedTime;

    private long initialFinishedTime;
    
    private DynamicMBean mBean;
    
    private static final String TOTAL_PROCESS_COUNT = "TotalProcessCount";
    private static final String RUNNING_PROCESS_COUNT = "CurrentRunningProcessCount";
    private static final String FAILED_PROCESS_COUNT = "FailedProcessCount";
    private static final String FINISHED_PROCESS_COUNT = "FinishedProcessCount";
    private static final String MIN_PROCESS_MILESTONE = "MinProcessMilestone";
    private static final String MAX_PROCESS_MILESTONE = "MaxProcessMilestone";
    private static final String AVERAGE_PROCESS_MILESTONE = "AverageProcessMilestone";
    
    private static final int MILIS_IN_SEC = 1000;
    
    /**
     * Creates the summary bean for the given 'process' name. Fails if the
     * MBean could not be registered with the MBeanServer.
     * 
     * @param processName -
     *            unique name for the process.
     */
    ProcessRuntimeSummaryMBeanC(final String processName) {
        // The bean name is the process name with the suffix "-ProcessRuntimeSummary", so each
        // process name gets its own bean.
        mBean = new DynamicMBean(processName+"-ProcessRuntimeSummary");
        // Seeding happens only when registration succeeded, because initialize reads from and
        // writes to the bean; otherwise construction fails with a RuntimeException.
        if (mBean.isRegistered()) {
            initialize();
        } else
            throw new RuntimeException("JMX server not available");
    }

    /**
     * @return totalProcessCount
     */
    @Override
    public int getTotalProcessCount() {
        return totalProcessCount;
    }

    /**
     * @return currentRunningProcessCount
     */
    @Override
    public int getCurrentRunningProcessCount() {
        return currentRunningProcessCount;
    }

    /**
     * Counts a newly started process.
     */
    public synchronized void incrementRunningProcessCount() {
        currentRunningProcessCount++;
        totalProcessCount++;
        // Set only on the first call, because 0 is the "not yet recorded" marker.
        if (initialRunningTime == 0) {
            initialRunningTime = System.currentTimeMillis();
        }

        // Both counts changed, so both are republished; the bean shows only what addProperty last
        // stored.
        mBean.addProperty(TOTAL_PROCESS_COUNT, Integer.valueOf(totalProcessCount));
        mBean.addProperty(RUNNING_PROCESS_COUNT, Integer.valueOf(currentRunningProcessCount));
    }

    /**
     * @return finishedProcessCount
     */
    @Override
    public int getFinishedProcessCount() {
        return finishedProcessCount;
    }

    /**
     * update the milestone info here
     * 
     * @param milestone
     */
    public synchronized void incrementFinishedProcessCount(final Milestone milestone) {
        finishedProcessCount++;
        currentRunningProcessCount--;
        if (initialFinishedTime == 0) {
            initialFinishedTime = System.currentTimeMillis();
        }
        if (milestone != null) {
            // The milestone's duration in milliseconds is converted to seconds as a float, for
            // example 2500 ms becomes 2.5.
            long duration = milestone.getDuration().getDurationInMillis();
            float durationInSec = duration/(float) MILIS_IN_SEC;
            
            // A minimum of 0 is treated as "unset", so the first duration seeds it; a later finish
            // of exactly 0 seconds leaves it at 0.
            if (minProcessMilestone == 0)
                minProcessMilestone = durationInSec;
            
            // Example: the first finish takes 2.5 s, so min is seeded to 2.5 and, since 2.5 > 0,
            // max becomes 2.5; a second finish of 1.0 s is not above max but is below min, so min
            // becomes 1.0.
            if (durationInSec > maxProcessMilestone)
                maxProcessMilestone = durationInSec;
            else if (durationInSec < minProcessMilestone)
                minProcessMilestone = durationInSec;
            
            // Running mean rebuilt from the previous mean times the previous count; continuing the
            // example, (2.5 * 1 + 1.0) / 2 = 1.75.
            avProcessMilestone = ((avProcessMilestone * (finishedProcessCount-1)) + durationInSec) / finishedProcessCount;
            
            mBean.addProperty(AVERAGE_PROCESS_MILESTONE, Float.valueOf(avProcessMilestone));
            mBean.addProperty(MAX_PROCESS_MILESTONE, Float.valueOf(maxProcessMilestone));
            mBean.addProperty(MIN_PROCESS_MILESTONE, Float.valueOf(minProcessMilestone));
        }
        mBean.addProperty(FINISHED_PROCESS_COUNT, Integer.valueOf(finishedProcessCount));
        mBean.addProperty(RUNNING_PROCESS_COUNT, Integer.valueOf(currentRunningProcessCount));
    }

    /**
     * @return failedProcessCount
     */
    @Override
    public int getFailedProcessCount() {
        return failedProcessCount;
    }

    /**
     * Counts a failed process.
     */
    public synchronized void incrementFailedProcessCount() {
        // Only the failed count and its first-failure time change here; the running count is
        // adjusted only by incrementFinishedProcessCount.
        failedProcessCount++;
        if (initialFailedTime == 0) {
            initialFailedTime = System.currentTimeMillis();
        }
        mBean.addProperty(FAILED_PROCESS_COUNT, Integer.valueOf(failedProcessCount));
    }

    private void initialize() {
        // A value already present on the bean overrides the field's default of 0, and the cast
        // relies on counts having been stored as Integer, as every addProperty call in this class
        // does; the milestone statistics and first-event times are not restored.
        Object val = mBean.getPropertyValue(TOTAL_PROCESS_COUNT);
        totalProcessCount = val != null ? ((Integer) val).intValue() : totalProcessCount;
        mBean.addProperty(TOTAL_PROCESS_COUNT, Integer.valueOf(totalProcessCount));
        val = mBean.getPropertyValue(RUNNING_PROCESS_COUNT);
        currentRunningProcessCount = val != null ? ((Integer) val).intValue() : currentRunningProcessCount;
        mBean.addProperty(RUNNING_PROCESS_COUNT, Integer.valueOf(currentRunningProcessCount));
        
        val = mBean.getPropertyValue(FAILED_PROCESS_COUNT);
        failedProcessCount = val != null ? ((Integer) val).intValue() : failedProcessCount;
        mBean.addProperty(FAILED_PROCESS_COUNT, Integer.valueOf(failedProcessCount));
        
        val = mBean.getPropertyValue(FINISHED_PROCESS_COUNT);
        finishedProcessCount = val != null ? ((Integer) val).intValue() : finishedProcessCount;
        mBean.addProperty(FINISHED_PROCESS_COUNT, Integer.valueOf(finishedProcessCount));
    }
}
