/*
 * Collects runtime statistics for one named process and exposes them as an MBean. It tracks counts
 * of finished and failed instances, min, max and average milestone durations in seconds with the
 * instance that set each extreme, free-form per-event values, and figures from the process's
 * executor. Construction publishes the monitor into the rule engine's global scope. The executor
 * is fetched lazily from ProcessExecutionEngine and cached until restartThreadPool discards it.
 * The update and reset methods are synchronized on the monitor; the getters are not.
 */
package com.bt.platform.services.utils.jmx;

import com.bt.platform.services.process.impl.ProcessExecutionEngine;
import com.bt.platform.services.rules.RuleExecutionContext;
import com.bt.platform.utils.logger.Logger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

public final class ProcessRuntimeMonitor implements ProcessRuntimeMonitorMBean {

    private transient ThreadPoolExecutor threadPool;

    private transient ClassLoader classLoader;

    private String processName;

    private long finishedProcessCount;

    private long failedProcessCount;

    private float maxMilestoneTime = 0.0f;

    private float minMilestoneTime = 0.0f;

    private float avMilestoneTime = 0.0f;

    private String maxTimeProcessInstanceId = "";

    private String minTimeProcessInstanceId = "";

    private String lastFailedProcessInstanceId = "";

    /**
     * Keeps the latest value per event name, replaced on each updateDynamicCount; the getter
     * returns this live map itself.
     */
    private Map<String, Serializable> dynamicStats = new HashMap<String, Serializable>();

    private static final int MILLIS_IN_SECOND = 1000;

    private static Logger logger = Logger.getLogger(ProcessRuntimeMonitor.class);

    public ProcessRuntimeMonitor(String processName, ClassLoader classLoader) {
        this.processName = processName;
        this.classLoader = classLoader;
        if (processName != null) {
            // Registration runs only after the null check passes, so a rejected monitor is never
            // published to the global scope.
            registerToGlobalScope();
        } else {
            throw new IllegalArgumentException("Invalid process name:" + processName);
        }
    }

    /**
     * Leaves classLoader null.
     */
    public ProcessRuntimeMonitor(String processName) {
        this.processName = processName;
        if (processName != null) {
            registerToGlobalScope();
        } else {
            throw new IllegalArgumentException("Invalid process name:" + processName);
        }
    }

    public String getProcessName() {
        return processName;
    }

    public long getFinishedProcessCount() {
        return finishedProcessCount;
    }

    public long getFailedProcessCount() {
        return failedProcessCount;
    }

    public String getLastFailedProcessInstanceId() {
        return lastFailedProcessInstanceId;
    }

    public float getMaxMilestoneTime() {
        return maxMilestoneTime;
    }

    public String getMaxMilestoneProcessInstanceId() {
        return maxTimeProcessInstanceId;
    }

    public float getMinMilestoneTime() {
        return minMilestoneTime;
    }

    public String getMinMilestoneProcessInstanceId() {
        return minTimeProcessInstanceId;
    }

    public float getAverageMilestoneTime() {
        return avMilestoneTime;
    }

    public Map<String, Serializable> getDynamicStatistics() {
        return dynamicStats;
    }

    public synchronized void resetCounters() {
        finishedProcessCount = 0;
        failedProcessCount = 0;
        maxMilestoneTime = 0.0f;
        minMilestoneTime = 0.0f;
        avMilestoneTime = 0.0f;
        // The instance ids of the last failure and of the min and max extremes keep their values.
        dynamicStats.clear();
    }

    public String getThreadPoolName() {
        return processName;
    }

    public int getActiveCount() {
        ThreadPoolExecutor tp = getThreadPool();
        // A value of -1 signals that the engine has no executor for this process name.
        return tp != null ? tp.getActiveCount() : -1;
    }

    public long getCompletedTaskCount() {
        ThreadPoolExecutor tp = getThreadPool();
        return tp != null ? tp.getCompletedTaskCount() : -1;
    }

    public long getTaskCount() {
        ThreadPoolExecutor tp = getThreadPool();
        return tp != null ? tp.getTaskCount() : -1;
    }

    public int getLargestPoolSize() {
        ThreadPoolExecutor tp = getThreadPool();
        return tp != null ? tp.getLargestPoolSize() : -1;
    }

    public int getPoolSize() {
        ThreadPoolExecutor tp = getThreadPool();
        return tp != null ? tp.getPoolSize() : -1;
    }

    public void restartThreadPool() {
        recreateThreadPool();
    }

    public synchronized void updateFailedProcessCount(String processInstanceId) {
        ++failedProcessCount;
        lastFailedProcessInstanceId = processInstanceId;
    }

    public synchronized void updateFinishedProcessCount(long milestoneDurationInMillis, String processInstanceId) {
        ++finishedProcessCount;
        float durationInSec = milestoneDurationInMillis / ((float) MILLIS_IN_SECOND);
        // A zero minimum means no duration is recorded yet, so the first call seeds it. A 0 ms
        // duration leaves it at zero, so the next call seeds it again.
        if (minMilestoneTime == 0.0f) {
            minMilestoneTime = durationInSec;
            minTimeProcessInstanceId = processInstanceId;
        }
        if (durationInSec > maxMilestoneTime) {
            maxMilestoneTime = durationInSec;
            maxTimeProcessInstanceId = processInstanceId;
        } else if (durationInSec < minMilestoneTime) {
            minMilestoneTime = durationInSec;
            minTimeProcessInstanceId = processInstanceId;
        }
        // Keeps a running mean without a stored sum. With 1500 ms then 500 ms, the average goes
        // from (0*0+1.5)/1 = 1.5 to (1.5*1+0.5)/2 = 1.0, while min becomes 0.5 and max stays 1.5.
        avMilestoneTime = ((avMilestoneTime * (finishedProcessCount - 1)) + durationInSec) / finishedProcessCount;
    }

    public synchronized void updateDynamicCount(String eventName, Serializable value) {
        dynamicStats.put(eventName, value);
    }

    private void registerToGlobalScope() {
        // Registered under the process name plus "-RuntimeMonitor", for example
        // "orders-RuntimeMonitor".
        RuleExecutionContext.addAttributeToGlobalScope(processName + "-RuntimeMonitor", this);
    }

    private void recreateThreadPool() {

        ProcessExecutionEngine.getInstance().recreateExecutors();
        // Clearing the cache after recreation makes the next getter fetch the new executor instead
        // of the old one.
        threadPool = null;
    }

    private ThreadPoolExecutor getThreadPool() {
        if (threadPool == null) {
            // The executor service is cast to ThreadPoolExecutor. A null result is not cached, so
            // it is looked up again on each call.
            threadPool = (ThreadPoolExecutor) ProcessExecutionEngine.getInstance()
                    .getExecutorService(processName);
        }
        return threadPool;
    }
}
