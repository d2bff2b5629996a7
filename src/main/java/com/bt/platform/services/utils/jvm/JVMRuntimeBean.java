package com.bt.platform.services.utils.jvm;

/**
 * Point-in-time view of JVM runtime figures; byte sizes and millisecond times are raw values.
 */
public interface JVMRuntimeBean {

	/**
	 * 
	 * @return The System Current Time in milliseconds
	 */
	public long getSnapshotTime();
	
	
	/**
	 * 
	 * @return The System Current Time in a human readable String
	 */
	public String getSnapshotTimeStr();
	
	/**
	 * 
	 * @return The System Garbage Collection Count
	 */
	public long getGCCount();
	
	/**
	 * 
	 * @return The System Garbage Collection time in milliseconds
	 */
	public long getGCTime();
	
	/**
	 * 
	 * @return The frequncy of Garbage Collection in milliseconds
	 */
	public long getGCFrequency();
	
	/**
	 * @return The Server Upt Time in milliseconds
	 */
	public long getServerUpTime();
	
	/**
	 * @return the Server Up Time in a String
	 */
	public String getServerUpTimeStr();
	
	/**
	 * @return the Heap Initial Size in bytes
	 */
	public long getHeapSizeInitial();
	
	/**
	 * @return the commited heap size in bytes
	 */
	public long getHeapSizeCommitted();
	
	/**
	 * @return the max heap size in bytes
	 */
	public long getHeapSizeMax();
	
	/**
	 * @return the used heap size in bytes
	 */
	public long getHeapSizeUsed();
	
	/**
	 * @return the non-heap initial size in bytes
	 */
	public long getNonHeapSizeInitial();
	
	/**
	 * @return the non-heap commited size in bytes
	 */
	public long getNonHeapSizeCommitted();
	
	/**
	 * @return the non-heap max in bytes
	 */
	public long getNonHeapSizeMax();
	
	/**
	 * @return the non heap used in bytes
	 */
	public long getNonHeapSizeUsed();
	
	/**
	 * @return true if the system support thread CPU usages else false
	 */
	public boolean isThreadCPUTimeSupported(); 
	
	/**
	 * @return daemon thread count
	 */
	public long getDaemonThreadCount();
	
	/**
	 * @return peak thread count
	 */
	public long getPeakThreadCount();
	
	/**
	 * @return thread count
	 */
	public long getThreadCount();
	
	/**
	 * @return system architecture
	 */
	public String getSystemArch();
	
	/**
	 * @return OS Name
	 */
	public String getOSName();

}
