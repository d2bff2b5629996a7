package com.bt.platform.services.process.config;

import com.bt.platform.services.config.InvalidConfigurationException;

import java.io.Serializable;

/**
 * Defines process life cycle management atributes, e.g. long running, thread
 * pool size, etc.
 * 
 * 
 */

public interface ProcessLifeCycleDefinition extends Serializable {

    /**
     * Returns true if this is a long running process that survives the process
     * engine restarts, false otherwise.
     * 
     * @return Long running attribute value.
     */

    boolean isLongRunning();

    /**
     * Returns true if process state transitions should be persisted in a
     * database, false otherwise.
     * 
     * @return Process state transition persistence.
     */

    boolean isPersistStateTransitionHistory();

    /**
     * Returns true if process intra-state self-transitions should be persisted
     * in a database, false otherwise.
     * 
     * @return Process state self-transition persistence.
     */

    boolean isPersistSelfTransitionHistory();

    /**
     * Returns true if process clustering is enabled, false otherwise.
     * 
     * @return Process clustering enabled value.
     */

    boolean isClustered();

    /**
     * Returns maximum concurrent thread pool size for this process, if value
     * specified for Max Processor Threads property is not -1, otherwise
     * maximum pool size of the workflow server.
     * 
     * @return maximum concurrent thread pool size.
     */

    int getMaxThreadPoolSize();

    /**
     * Returns minimum concurrent thread pool size for this process, if
     * value specified for the Min Thread Pool property is not -1,
     * otherwise minimum pool size of the workflow server.
     * 
     * @return minimum concurrent thread pool size.
     */

    int getMinThreadPoolSize();

    /**
     * Returns maximum keep alive time in secs for this process, if value
     * specified for the Keep Alive Time property is not -1, otherwise
     * keep alive time of the workflow server.
     * 
     * @return maximum concurrent thread keep alive time in secs.
     */

    long getIdleThreadKeepAliveTime();

    /**
     * Returns true if runtime process summary is to be computed.
     * 
     * @return True if runtime process summary is to be computed.
     */

    boolean isComputeRuntimeSummary();

    /**
     * Returns true if the value of the Pool Type property is either blank or
     * not set to user defined, false otherwise.
     * 
     * @return Pool Type property value.
     */

    boolean isDefaultThreadPool();

    /**
     * Returns true if value of the Pre Create Min Threads property is set to
     * true, false otherwise.
     * 
     * @return Pre Create Min Threads property value.
     */

    boolean isPreCreateMinThreads();

    /**
     * Returns the maximum number of free "processes" that are allowed to be
     * kept around
     * 
     * @return
     */
    int getFreePoolSize();

    /**
     * Returns value of the isblockingPool attribute.
     * 
     * @return
     */

    boolean isBlockingPool();

    /**
     * Returns value of the Queue Up Requests property.
     * 
     * @return Queue Up Requests property value.
     */

    boolean isQueueUpRequests();

    /**
     * Returns whether tasks should be rejected when the pool is saturated.
     * 
     * @return
     */

    boolean isRejectTaskOnSaturation();

    /**
     * Returns whether or not events are required for the entire set of
     * ProcessInstance belonging to this ProcessDefinition.
     * 
     * @return
     */

    boolean isEventQueueRequiredSet();

    /**
     * Returns whether or not events are required for this ProcessDefinition.
     * 
     * @return
     */

    boolean isEventQueueRequired();

    /**
     * Returns whether or not to persist the failed events in the event queue?
     * 
     * @return
     */

    boolean isPersistFailedEvent();

    /**
     * Get the default maximum wait timeout for flush operations (in ms)
     * 
     * @return
     */

    long getEventQueueWaitTimeout();

    /**
     * Validates process life cycle definition for correctness.
     * 
     * @exception InvalidConfigurationException
     *                if configuration is not valid.
     */

    void validate() throws InvalidConfigurationException;

}
