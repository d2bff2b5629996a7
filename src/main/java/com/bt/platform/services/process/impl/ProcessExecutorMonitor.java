/*
 * Exposes live statistics of one process execution thread pool for management. The pool is looked
 * up lazily from the ProcessExecutionEngine on first access, either the default executor or the
 * one registered under this monitor's name, and every statistic getter reads from it.
 */
package com.bt.platform.services.process.impl;

import java.util.concurrent.ThreadPoolExecutor;

public class ProcessExecutorMonitor implements ProcessExecutorMonitorMBean {

	private String threadPoolName;
	private boolean isDefault;
	/**
	 * Filled on first use by getThreadPool and reused afterwards.
	 */
	private transient ThreadPoolExecutor threadPool;
	
	/**
	 * When isDefault is true the name is only reported and plays no part in the lookup.
	 */
	public ProcessExecutorMonitor(String threadPoolName,boolean isDefault){
		this.threadPoolName=threadPoolName;
		this.isDefault=isDefault;
	}
	
	public String getThreadPoolName() {
		return threadPoolName;
	}

    public int getActiveCount() {
    	return getThreadPool().getActiveCount();
    }

    public long getCompletedTaskCount() {
    	return getThreadPool().getCompletedTaskCount();
    }
    
    public int getCurrentQueueSize(){
    	return getThreadPool().getQueue().size();
    }
    
    public int getLargestPoolSize(){
    	return getThreadPool().getLargestPoolSize();
    }
    
    public int getPoolSize(){
    	return getThreadPool().getPoolSize();
    }
    
    public long getTaskCount(){
    	return this.getThreadPool().getTaskCount();
    }
    
    /**
     * The cast requires the engine's executor to be a ThreadPoolExecutor; a null lookup result is
     * not cached, so the next call looks it up again.
     */
    private ThreadPoolExecutor getThreadPool(){
    	if(threadPool==null){
    		if(this.isDefault){
    			threadPool=(ThreadPoolExecutor)ProcessExecutionEngine.getInstance().getDefaultExecutorService();
    		}else{
    			threadPool=(ThreadPoolExecutor)ProcessExecutionEngine.getInstance().getExecutorService(this.threadPoolName);
    		}
    	}
    	return threadPool;
    }
}
