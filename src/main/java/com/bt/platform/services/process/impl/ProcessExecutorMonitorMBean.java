/*
 * Management interface for ProcessExecutorMonitor, following the standard MBean naming pattern,
 * with read-only pool statistics.
 */
package com.bt.platform.services.process.impl;

public interface ProcessExecutorMonitorMBean {

	public String getThreadPoolName();
    public int getActiveCount();
    public long getCompletedTaskCount();
    public long getTaskCount();
    public int getLargestPoolSize();
    public int getPoolSize();
    public int getCurrentQueueSize();
}
