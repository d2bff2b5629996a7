/*
 * Holds the life cycle settings for one process: clustering, thread pool sizing and behaviour,
 * event queue use, runtime summary, and whether transition history and failed events are
 * persisted. Most fields take their starting value from the shared ProcessExecutionMBean when each
 * instance is created. The no-arg constructor keeps those values, and setters override them
 * afterwards. The pool size and keep-alive setters ignore non-positive input, so the earlier value
 * stays in place. validate is the only cross-field check, and it compares the minimum and maximum
 * pool sizes only when a non-default pool is configured.
 */
package com.bt.platform.services.process.config;

import com.bt.platform.services.config.InvalidConfigurationException;

/**
 * This class encapsulates the properties related to process life cycle.
 * 
 */
public class ProcessLifeCycleDefinitionC implements ProcessLifeCycleDefinition {

    /**
     * Fetched once when the class loads and shared by every instance; the field initializers below
     * read their defaults from it at each construction.
     */
    private static ProcessExecutionMBean mBean = ProcessExecutionMBean.getInstance();

    private boolean isLongRunning;
    /**
     * Defaults come from the MBean at the moment this object is built, so later changes to the
     * MBean do not reach definitions that already exist.
     */
    private boolean isClustered = mBean.isClustered();
    private boolean isEventQueueRequired = true;
    /**
     * Stays false until setEventQueueRequired is called, which lets callers tell an explicit true
     * apart from the default true in the field above.
     */
    private boolean isEventQueueRequiredSet;
    private boolean isComputeRuntimeSummary = true;

    private int maxThreadPoolSize = mBean.getDefaultMaxPoolSize();
    private int minThreadPoolSize = mBean.getDefaultMinPoolSize();
    private long idleThreadKeepAliveTime = mBean.getDefaultKeepAliveTime();
    private boolean isDefaultThreadPool = mBean.isDefaultThreadPool();
    private boolean isPreCreateMinThreads = mBean.isPreCreateMinThreads();
    private boolean isQueueUpRequests = mBean.isQueueUpRequests();
    private int freePoolSize = mBean.getProcessFreePoolSize();
    /**
     * Unlike most neighbouring fields, this one does not read the MBean and starts as false.
     */
    private boolean isBlockingPool;

    private boolean rejectTaskOnSaturation = mBean.rejectTaskOnSaturation();

    private boolean isPersistStateTransitionHistory = mBean.isPersistStateTransitionHistory();
    private boolean isPersistSelfTransitionHistory = mBean.isPersistSelfTransitionHistory();
    private boolean isPersistFailedEvent = mBean.isPersistFailedEvent();
    private long eventQueueWaitTimeout = mBean.getEventQueueWaitTimeoutInMillis();

    /**
     * Keeps every default taken from the field initializers.
     */
    public ProcessLifeCycleDefinitionC() {

    }

    /**
     * @param isDefaultThreadPool
     */
    public ProcessLifeCycleDefinitionC(boolean isDefaultThreadPool) {
        // Field initializers run before this body, so the given flag replaces the value just read
        // from the MBean.
        this.isDefaultThreadPool = isDefaultThreadPool;
    }

    /*
     * @see
     * com.bt.platform.services.process.config.ProcessLifeCycleDefinition#isLongRunning()
     */
    public boolean isLongRunning() {
        return isLongRunning;
    }

    public void setLongRunning(boolean isLongRunning) {
        this.isLongRunning = isLongRunning;
    }

    public boolean isClustered() {
        return isClustered;
    }

    public void setClustered(boolean isClustered) {
        this.isClustered = isClustered;
    }

    /*
     * @see
     * com.bt.platform.services.process.config.ProcessLifeCycleDefinition#getMaxThreadPoolSize()
     */
    public int getMaxThreadPoolSize() {
        return maxThreadPoolSize;
    }

    /**
     * Sets the maximum allowed threads in ThreadPool for this process.
     * 
     * @param maxPoolSize
     */
    public void setMaxThreadPoolSize(int maxPoolSize) {
        // Zero or negative input is silently ignored; for example, setMaxThreadPoolSize(0) leaves
        // the earlier value in place.
        if (maxPoolSize > 0) {
            this.maxThreadPoolSize = maxPoolSize;
        }
    }

    /*
     * @see
     * com.bt.platform.services.process.config.ProcessLifeCycleDefinition#getMinThreadPoolSize()
     */
    public int getMinThreadPoolSize() {
        return minThreadPoolSize;
    }

    /**
     * Sets the minimum threads alive in ThreadPool at any given point of time.
     * 
     * @param minThreadPoolSize
     */
    public void setMinThreadPoolSize(int minThreadPoolSize) {
        // Same rule as the maximum: a size of zero or less keeps the earlier value.
        if (minThreadPoolSize > 0) {
            this.minThreadPoolSize = minThreadPoolSize;
        }
    }

    /* (non-Javadoc)
     * @see com.bt.platform.services.process.config.ProcessLifeCycleDefinition#getIdleThreadKeepAliveTime()
     */
    public long getIdleThreadKeepAliveTime() {
        return idleThreadKeepAliveTime;
    }

    /**
     * @param idleThreadKeepAliveTime
     */
    public void setIdleThreadKeepAliveTime(long idleThreadKeepAliveTime) {
        // A keep-alive time of zero or less is ignored, and the earlier value remains.
        if (idleThreadKeepAliveTime > 0) {
            this.idleThreadKeepAliveTime = idleThreadKeepAliveTime;
        }
    }

    public boolean isComputeRuntimeSummary() {
        return isComputeRuntimeSummary;
    }

    public void setComputeRuntimeSummary(boolean isComputeRuntimeSummary) {
        this.isComputeRuntimeSummary = isComputeRuntimeSummary;
    }

    /*
     * @see
     * com.bt.platform.services.process.config.ProcessLifeCycleDefinition#isDefaultThreadPool()
     */
    public boolean isDefaultThreadPool() {
        return isDefaultThreadPool;
    }

    /**
     * @param isDefaultThreadPool
     *            the isDefaultThreadPool to set
     */
    public void setDefaultThreadPool(boolean isDefaultThreadPool) {
        this.isDefaultThreadPool = isDefaultThreadPool;
    }

    /* (non-Javadoc)
     * @see com.bt.platform.services.process.config.ProcessLifeCycleDefinition#isPreCreateMinThreads()
     */
    public boolean isPreCreateMinThreads() {
        return isPreCreateMinThreads;
    }

    /**
     * @param isPreCreateMinThreads
     */
    public void setPreCreateMinThreads(boolean isPreCreateMinThreads) {
        this.isPreCreateMinThreads = isPreCreateMinThreads;
    }

    /* (non-Javadoc)
     * @see com.bt.platform.services.process.config.ProcessLifeCycleDefinition#isQueueUpRequests()
     */
    public boolean isQueueUpRequests() {
        return isQueueUpRequests;
    }

    public void setQueueUpRequests(boolean isQueueUpRequests) {
        this.isQueueUpRequests = isQueueUpRequests;
    }

    /*
     * @see
     * com.bt.platform.services.process.config.ProcessLifeCycleDefinition#getFreePoolSize()
     */
    public int getFreePoolSize() {
        return freePoolSize;
    }

    public void setFreePoolSize(int poolSize) {
        // Any int is stored here, including zero and negatives, because this setter has no range
        // check.
        this.freePoolSize = poolSize;
    }

    /*
     * @see
     * com.bt.platform.services.process.config.ProcessLifeCycleDefinition#isBlockingPool()
     */
    public boolean isBlockingPool() {
        return isBlockingPool;
    }

    public void setBlockingPool(boolean isBlocking) {
        this.isBlockingPool = isBlocking;
    }

    /**
     * @return rejectTaskOnSaturation
     */
    public boolean isRejectTaskOnSaturation() {
        return rejectTaskOnSaturation;
    }

    /**
     * @param rejectTaskOnSaturation
     */
    public void setRejectTaskOnSaturation(boolean rejectTaskOnSaturation) {
        this.rejectTaskOnSaturation = rejectTaskOnSaturation;
    }

    /* (non-Javadoc)
     * @see com.bt.platform.services.process.config.ProcessLifeCycleDefinition#isPersistStateTransitionHistory()
     */
    public boolean isPersistStateTransitionHistory() {
        return isPersistStateTransitionHistory;
    }

    /**
     * @param persistStateTransitionHistory
     */
    public void setPersistStateTransitionHistory(boolean persistStateTransitionHistory) {
        this.isPersistStateTransitionHistory = persistStateTransitionHistory;
    }

    /* (non-Javadoc)
     * @see com.bt.platform.services.process.config.ProcessLifeCycleDefinition#isPersistSelfTransitionHistory()
     */
    public boolean isPersistSelfTransitionHistory() {
        return isPersistSelfTransitionHistory;
    }

    /**
     * @param persistSelfTransitionHistory
     *            the isPersistSelfTransitionHistory to set
     */
    public void setPersistSelfTransitionHistory(boolean persistSelfTransitionHistory) {
        this.isPersistSelfTransitionHistory = persistSelfTransitionHistory;
    }

    public boolean isEventQueueRequired() {
        return isEventQueueRequired;
    }

    public boolean isEventQueueRequiredSet() {
        return isEventQueueRequiredSet;
    }

    public void setEventQueueRequired(boolean isEventQRequired) {
        // The flag is set before the value and is never cleared, so any call marks the setting as
        // explicit, even one that passes the default true.
        isEventQueueRequiredSet = true;
        this.isEventQueueRequired = isEventQRequired;
    }

    /* (non-Javadoc)
     * @see com.bt.platform.services.process.config.ProcessLifeCycleDefinition#isPersistFailedEvent()
     */
    public boolean isPersistFailedEvent() {
        return isPersistFailedEvent;
    }

    /**
     * @param isPersistFailedEvent
     */
    public void setPersistFailedEvent(boolean isPersistFailedEvent) {
        this.isPersistFailedEvent = isPersistFailedEvent;
    }

    /* (non-Javadoc)
     * @see com.bt.platform.services.process.config.ProcessLifeCycleDefinition#getEventQueueWaitTimeout()
     */
    public long getEventQueueWaitTimeout() {
        return eventQueueWaitTimeout;
    }

    /**
     * @param timeout
     */
    public void setEventQueueWaitTimeout(long timeout) {
        // Any long is stored unchecked, including zero and negatives.
        eventQueueWaitTimeout = timeout;
    }

    public void validate() throws InvalidConfigurationException {
        if (!isDefaultThreadPool) {
            // The setters drop non-positive sizes, so only the ordering is checked here. For
            // example, min 10 with max 5 throws, while min 5 with max 5 passes. When the default
            // thread pool is used, the sizes are not checked at all.
            if (this.minThreadPoolSize > this.maxThreadPoolSize) {
                throw new InvalidConfigurationException("",
                        null,
                        "Threadpool minSize is greater than maxSize or minSize/maxSize is not greater than 0");
            }
        }
    }

}
