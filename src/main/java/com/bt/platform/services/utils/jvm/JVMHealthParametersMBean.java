package com.bt.platform.services.utils.jvm;

/**
 * Thresholds for the JVM health check; -1 turns the matching check off.
 */
public interface JVMHealthParametersMBean {
	
	/**
	 * 
	 * @return The frequncy of Garbage Collection in milliseconds
	 */
	public long getGCFrequency();
	
	/**
	 * 
	 * @return The threshold of heap usage in percent of the max heap size
	 */
	public double getHeapSize();
	
	/**
	 * 
	 * @return The Max Thread Count in the system
	 */
	public int getThreadCount();
	
	/**
	 * 
	 * @return The Average Garbage Collection Time in millisconds
	 */
	public long getAverageGCTime();
	
	/**
	 * 
	 * @return The Check Interval in milliseconds
	 */
	public long getCheckInterval();
	
	/**
	 * When true, the monitoring task is scheduled on startup.
	 */
	public boolean shouldStartAtStartup();
	
	public int getRepeatCount();
}
