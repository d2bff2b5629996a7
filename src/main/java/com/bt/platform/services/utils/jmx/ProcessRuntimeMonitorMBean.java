package com.bt.platform.services.utils.jmx;

import java.io.Serializable;
import java.util.Map;

/**
 * Provides an interface to the JMX Process Runtime Monitoe MBean
 */
public interface ProcessRuntimeMonitorMBean {
	
	/**
	 * Returns the name of the process instance
	 */
	String getProcessName();
	
	/**
	 * Returns the count of how many instances of this process 
	 * have finished successfully
	 */
	long getFinishedProcessCount();
	
	
	/**
	 * Returns the count of how many instances of this process 
	 * have finished with error
	 */
	long getFailedProcessCount();
	
	/**
	 * Returns the ID of the process which failed last with error
	 */
	String getLastFailedProcessInstanceId();
	
	/**
	 * Returns the longest milestone running time in milliseconds
	 */
	float getMaxMilestoneTime();
	
	/**
	 * Returns the instance id of process instance the longest milestone 
	 * running time in milliseconds
	 */
	String getMaxMilestoneProcessInstanceId();
	
	/**
	 * Returns the minimum milestone running time in milliseconds
	 */
	float getMinMilestoneTime();
	
	/**
	 * Returns the instance id of process instance the minimum milestone 
	 * running time in milliseconds
	 */
	String getMinMilestoneProcessInstanceId();
	
	
	/**
	 * Returns the average running time of process instances
	 */
	float getAverageMilestoneTime();
	
	/**
	 * Get the statistics for the dynamically added milestones
	 * @return statistics for the dynamically added milestones
	 */
	Map<String, Serializable> getDynamicStatistics();

	/**
	 * Resets all the statistics counters
	 */
	public void resetCounters();
	
	/**
	 * Returns the name of thread pool
	 * @return name of thread pool
	 */
	public String getThreadPoolName();
	
	/**
	 * Returns the approximate number of worker threads that are actively executing tasks.
	 * 
	 * @return the approximate number of worker threads that are actively executing tasks
	 */
	public int getActiveCount();
	
	/**
	 * Returns the approximate total number of tasks that have completed execution. 
	 * Because the states of tasks and threads may change dynamically during computation, 
	 * the returned value is only an approximation, but one that does not ever decrease 
	 * across successive calls.
	 * 
	 * @return the approximate total number of tasks that have completed execution	
	 */
	public long getCompletedTaskCount();
	
	/**
	 * Returns the approximate total number of tasks that have ever been scheduled for execution. 
	 * Because the states of tasks and threads may change dynamically during computation, 
	 * the returned value is only an approximation.
	 * 
	 * @return the approximate total number of tasks that have ever been scheduled for execution
	 */
	public long getTaskCount();
	
	/**
	 * Returns the largest number of threads that have ever simultaneously been in the pool.
	 * 
	 * @return the largest number of threads that have ever simultaneously been in the pool
	 */
	public int getLargestPoolSize();
	
	/**
	 * Returns the current number of threads in the pool.
	 * 
	 *  @return the current number of threads in the pool
	 */
	public int getPoolSize();

	
	/*
	 * Restart the thread pool. New workers are started to replace the existing ones.
	 */
	void restartThreadPool();
}
