/*
 * Reads process execution settings from a primary and a default property file: thread pool sizing,
 * keep-alive time, queueing, clustering, failed event persistence and the distributed event
 * queue's retry, polling and stuck event timing. Each getter supplies a fallback constant and
 * several replace out-of-range values.
 */
package com.bt.platform.services.process.impl;

import com.bt.platform.utils.config.DynamicPropertyDescriptorMBean;

public class ProcessExecutionMBean extends DynamicPropertyDescriptorMBean{
    /**
     * Fallbacks used when a property is missing or, for the pool size and distributed queue
     * values, invalid.
     */
    private static final int DEFAULT_MINPOOL_SIZE = 50;
    private static final int DEFAULT_KEEPALIVE_SIZE = 60;    
	private static final int DEFAULT_REMOTEDISPATCH_RETRYCOUNT = 5;
	private static final int DEFAULT_REMOTEDISPATCH_RETRYINTERVALINSEC = 3;
	private static final int DEFAULT_EVENTQUEUE_POLLING_INTERVAL_INSEC = 10;
	private static final int DEFAULT_EVENTQUEUE_STUCK_EVENT_TIME_INSEC = 30;
	
	final static String EVENTQUEUE_HARD_REF_SIZE_PROPERTYNAME="EventQueueHardReferenceSize";
		
	public ProcessExecutionMBean(String propertyFileName,
			String defaultPropertyFileName) {
		super(propertyFileName, defaultPropertyFileName, null);
		
	}
	
	
    /**
     * Without the property the maximum is effectively unbounded at Integer.MAX_VALUE.
     */
    public int getDefaultMaxPoolSize(){
    	return this.getProperty("DefaultMaxThreadPoolSize", Integer.MAX_VALUE);
    }
    
    /**
     * Zero and negative values fall back to 50: a configured 0 or -3 both give 50.
     */
    public int getDefaultMinPoolSize(){
    	int minPoolSize=this.getProperty("DefaultMinThreadPoolSize", DEFAULT_MINPOOL_SIZE);
    	if(minPoolSize<=0){
    		minPoolSize=DEFAULT_MINPOOL_SIZE;    		
    	}
    	return minPoolSize;
    }
    
    /**
     * The int fallback of 60 is widened to the long return type.
     */
    public long getDefaultKeepAliveTime(){
    	return this.getProperty("DefaultKeepAliveTime", DEFAULT_KEEPALIVE_SIZE);
    }

    public boolean isQueueUpRequests(){
    	return this.getProperty("QueueUpRequests", true);
    }
    
    public boolean isPreCreateMinThreads(){
    	return this.getProperty("PreCreateMinThreads", false);
    }

    /**
     * Negative sizes are clamped to 0 rather than set back to a default, so -5 gives 0.
     */
    public int getEventQueueHardSize(){
    	int val=this.getProperty(EVENTQUEUE_HARD_REF_SIZE_PROPERTYNAME, 0);
    	if(val<0){
    		val=0;
    	}
    	return val;
    }
    
	public boolean isCluster() {
		return getProperty("Clustered", false);
	}


	public boolean isPersistFailedEvent() {
    	return getProperty("PersistFailedEvent", true);
	}
	
	/**
	 * Only negative values fall back to 5; a configured 0 is returned as 0.
	 */
	public int getDEQRemoteNodeRetryCount(){
		int val=this.getProperty("DistributedEventQueue.RemoteDispatchRetryCount", DEFAULT_REMOTEDISPATCH_RETRYCOUNT);
		if(val<0)val=DEFAULT_REMOTEDISPATCH_RETRYCOUNT;
		return val;
	}
	
	public int getDEQRemoteNodeRetryInterval(){
		int val=this.getProperty("DistributedEventQueue.RemoteDispatchRetryIntervalInSec", DEFAULT_REMOTEDISPATCH_RETRYINTERVALINSEC);
		if(val<0){
			val=DEFAULT_REMOTEDISPATCH_RETRYINTERVALINSEC;
		}
		return val;
	}

	/**
	 * A configured -1 gives 10, while 0 is kept.
	 */
	public int getDEQPollingInterval(){
		int val=this.getProperty("DistributedEventQueue.PollingIntervalInSec", DEFAULT_EVENTQUEUE_POLLING_INTERVAL_INSEC);
		if(val<0){
			val=DEFAULT_EVENTQUEUE_POLLING_INTERVAL_INSEC;
		}
		return val;
	}

	public int getDEQStuckEventThresholdTime(){
		int val=this.getProperty("DistributedEventQueue.StuckEventThresholdTimeInSec", DEFAULT_EVENTQUEUE_STUCK_EVENT_TIME_INSEC);
		if(val<0){
			val=DEFAULT_EVENTQUEUE_STUCK_EVENT_TIME_INSEC;
		}
		return val;
		
	}
	

	
}
