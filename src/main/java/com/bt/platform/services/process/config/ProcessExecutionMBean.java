package com.bt.platform.services.process.config;

import com.bt.platform.utils.config.DynamicPropertyDescriptorMBean;

/**
 * Process Execution MBean for configuration parameters. Uses
 * com.bt.platform.utils.config.DynamicPropertyDescriptorMBean
 * 
 */

public class ProcessExecutionMBean extends DynamicPropertyDescriptorMBean {

    /**
     * Created eagerly at class load, so the property files are read once before any getter is
     * called.
     */
    private static ProcessExecutionMBean instance = new ProcessExecutionMBean("config.process.ProcessExecutionMBean",
            "platform.config.process.ProcessExecutionMBean");

    /** Default minimum pool size */
    public static final int DEFAULT_MINPOOL_SIZE = 50;

    /** Default thread keep alive time in seconds */
    public static final int DEFAULT_KEEPALIVE_SIZE = 60;

    /** Default remote dispatch retry count */
    public static final int DEFAULT_REMOTEDISPATCH_RETRYCOUNT = 5;

    /** Default remote dispatch retry interval */
    public static final int DEFAULT_REMOTEDISPATCH_RETRYINTERVALINSEC = 3;

    /** Default Event Queue polling interval */
    public static final int DEFAULT_EVENTQUEUE_POLLING_INTERVAL_INSEC = 10;

    /** Default Event Queue stuck event threshold time in seconds */
    public static final int DEFAULT_EVENTQUEUE_STUCK_EVENT_TIME_INSEC = 30;

    /** Default shutdown wait time in seconds */
    public static final int DEFAULT_SHUTDOWN_WAITTIME_INSEC = 60;

    /** Rule Repository where slm rules reside */
    public static final String DEFAULT_SLM_RULES_REPOSITORY = "config/rules/slm-rules.xml";

    /** Default free process pool size */
    public static final int DEFAULT_PROCESS_FREE_POOL_SIZE = 8;

    /** Default event queue wait timeout in milliseconds */
    public static final int DEFAULT_EVENTQUEUE_WAIT_TIMEOUT = 900000;//15min

    /**
     * Public so that other code can refer to this property by the same key.
     */
    public static final String EVENTQUEUE_HARD_REF_SIZE_PROPERTYNAME = "EventQueueHardReferenceSize";

    /**
     * Returns singleton instance of this class.
     * 
     * @return Singleton object.
     */

    public static ProcessExecutionMBean getInstance() {
        return instance;
    }

    /**
     * Create an instance of this class.
     * 
     * @param propertyFileName
     *            Property file name to load.
     * @param defaultPropertyFileName
     *            Default property file name, if primary property file name is
     *            not found.
     */

    private ProcessExecutionMBean(String propertyFileName, String defaultPropertyFileName) {
        super(propertyFileName, defaultPropertyFileName, null);
    }

    /**
     * Returns default maximum process thread pool size.
     * 
     * @return Default maximum process thread pool size.
     */

    public int getDefaultMaxPoolSize() {
        // With no property set, the maximum pool size is effectively unbounded.
        return getProperty("DefaultMaxThreadPoolSize", Integer.MAX_VALUE);
    }

    /**
     * Returns default minimum process thread pool size.
     * 
     * @return Default minimum process thread pool size.
     */

    public int getDefaultMinPoolSize() {
        int minPoolSize = getProperty("DefaultMinThreadPoolSize", DEFAULT_MINPOOL_SIZE);
        // Zero or a negative value falls back to the default of 50, so the pool always has at
        // least one core thread.
        if (minPoolSize <= 0) {
            minPoolSize = DEFAULT_MINPOOL_SIZE;
        }

        return minPoolSize;
    }

    /**
     * Returns default process thread keep alive time.
     * 
     * @return Default process thread keep alive time.
     */

    public long getDefaultKeepAliveTime() {
        // The value is read as an int in seconds and widened to a long.
        return getProperty("DefaultKeepAliveTime", DEFAULT_KEEPALIVE_SIZE);
    }

    /**
     * Returns queue up requests.
     * 
     * @return Default queue up requests.
     */

    public boolean isQueueUpRequests() {
        return getProperty("QueueUpRequests", true);
    }

    /**
     * Returns Pre Create Min Threads
     * 
     * @return Pre Create Min Threads.
     */

    public boolean isPreCreateMinThreads() {
        return getProperty("PreCreateMinThreads", false);
    }

    /**
     * Returns whether the default thread pool is used.
     * 
     * @return pool type
     */
    public boolean isDefaultThreadPool() {
        return getProperty("DefaultThreadPool", false);
    }

    /**
     * Returns EventQueue Hard Reference Size
     * 
     * @return EventQueue Hard Reference Size
     */

    public int getEventQueueHardSize() {
        int val = getProperty(EVENTQUEUE_HARD_REF_SIZE_PROPERTYNAME, 0);
        // A negative size is clamped to 0 rather than replaced by a default.
        if (val < 0) {
            val = 0;
        }
        return val;
    }

    /**
     * Returns true if clustering property is turned on, false otherwise.
     * 
     * @return Clustering property.
     */

    public boolean isClustered() {
        return getProperty("Clustered", false);
    }

    /**
     * Returns whether tasks should be rejected when the pool is saturated.
     * 
     * @return
     */

    public boolean rejectTaskOnSaturation() {
        return getProperty("RejectTaskOnSaturation", true);
    }

    /**
     * Returns whether or not failed events should be persisted?
     * 
     * @return
     */

    public boolean isPersistFailedEvent() {
        return getProperty("PersistFailedEvent", true);
    }

    /**
     * Returns whether or not events associated with finished processes should
     * be deleted if they are pending in the event queue?
     * 
     * @return
     */

    public boolean isDeleteFailedEventsOnFinish() {
        return getProperty("DeleteFailedEventsOnFinish", true);
    }

    /**
     * Returns whether or not the failed invalid events should be automatically
     * processed?
     * 
     * @return
     */

    public boolean isAutoProcessInvalidEvents() {
        return getProperty("AutoProcessInvalidEvents", true);
    }

    /**
     * Controls whether or not to persist Process Transition History while
     * executing the workflows.
     * 
     * @return
     */

    public boolean isPersistStateTransitionHistory() {
        return getProperty("PersistStateTransitionHistory", true);
    }

    /**
     * Controls whether or not to persist Process Self-Transition History while
     * executing the workflows.
     * 
     * @return
     */

    public boolean isPersistSelfTransitionHistory() {
        return getProperty("PersistSelfTransitionHistory", true);
    }

    /**
     * Returns distribute event queue remote node dispatch retry count.
     * 
     * @return Distributed event queue remote node dispatch retry count.
     */

    public int getDEQRemoteNodeRetryCount() {
        int val = getProperty("DistributedEventQueue.RemoteDispatchRetryCount",
                DEFAULT_REMOTEDISPATCH_RETRYCOUNT);
        // Only a negative count falls back to the default of 5. A count of 0 is kept as
        // configured.
        if (val < 0) {
            val = DEFAULT_REMOTEDISPATCH_RETRYCOUNT;
        }
        return val;

    }

    /**
     * Returns distributed event queue remote node dispatch retry interval in
     * seconds.
     * 
     * @return Distributed event queue remote node dispatch retry interval in
     *         seconds.
     */

    public int getDEQRemoteNodeRetryInterval() {
        int val = getProperty("DistributedEventQueue.RemoteDispatchRetryIntervalInSec",
                DEFAULT_REMOTEDISPATCH_RETRYINTERVALINSEC);
        // A negative interval falls back to 3 seconds. An interval of 0 is kept.
        if (val < 0) {
            val = DEFAULT_REMOTEDISPATCH_RETRYINTERVALINSEC;
        }
        return val;
    }

    /**
     * Returns distributed event queue polling interval in seconds.
     * 
     * @return Distributed event queue polling interval in seconds.
     */

    public int getDEQPollingInterval() {
        int val = getProperty("DistributedEventQueue.PollingIntervalInSec",
                DEFAULT_EVENTQUEUE_POLLING_INTERVAL_INSEC);
        // A negative interval falls back to 10 seconds. An interval of 0 is kept.
        if (val < 0) {
            val = DEFAULT_EVENTQUEUE_POLLING_INTERVAL_INSEC;
        }
        return val;
    }

    /**
     * Returns distributed event queue threshold time in seconds to consider the
     * event to be stuck in the EXECUTING state.
     * 
     * @return Distributed event queue threshold time in seconds to consider the
     *         event to be stuck in the EXECUTING state.
     */

    public int getDEQStuckEventThresholdTime() {
        int val = getProperty("DistributedEventQueue.StuckEventThresholdTimeInSec",
                DEFAULT_EVENTQUEUE_STUCK_EVENT_TIME_INSEC);
        // A negative threshold falls back to 30 seconds. A threshold of 0 is kept.
        if (val < 0) {
            val = DEFAULT_EVENTQUEUE_STUCK_EVENT_TIME_INSEC;
        }
        return val;
    }

    /**
     * Returns repository where slm related rules reside
     * 
     * @return
     */

    public String getSLMRuleRepository() {

        return getProperty("SLMRulesRepository", DEFAULT_SLM_RULES_REPOSITORY);
    }

    /**
     * Returns WaitTime required for threadpool to shutdown
     * 
     * @return
     */

    public long getShutdownWaitTime() {

        // The value is in seconds and defaults to 60.
        return getProperty("ShutdownWaitTime", DEFAULT_SHUTDOWN_WAITTIME_INSEC);
    }

    /**
     * get the free "processes" pool size
     * 
     * @return
     */
    public int getProcessFreePoolSize() {
        // No range check is made here, so a configured zero or negative value is returned
        // unchanged.
        return getProperty("ProcessFreePoolSize", DEFAULT_PROCESS_FREE_POOL_SIZE);
    }

    /**
     * get the eventqueue wait timeout
     * 
     * @return a long
     */
    public long getEventQueueWaitTimeoutInMillis() {
        // The value is in milliseconds. The default of 900000 ms is 15 minutes. A negative value
        // becomes 0, and the result is widened to a long.
        int val = getProperty("EventQueueWaitTimeout", DEFAULT_EVENTQUEUE_WAIT_TIMEOUT);
        if (val < 0) {
            val = 0;
        }
        return val;
    }
}
