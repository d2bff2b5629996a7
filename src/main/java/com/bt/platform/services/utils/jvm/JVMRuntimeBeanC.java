/*
 * Takes a point-in-time view of JVM metrics through the java.lang.management beans. The
 * constructor reads heap and non-heap usage once and sums garbage-collection counts and times over
 * every collector, so those values stay fixed after construction. Thread counts, uptime and OS
 * details are instead queried live on each call. snapshotTime records when the instance was
 * created, and milliSecsToStr breaks an uptime into days down to milliseconds.
 */
package com.bt.platform.services.utils.jvm;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.RuntimeMXBean;
import java.lang.management.ThreadMXBean;
import java.util.Date;
import java.util.List;

public class JVMRuntimeBeanC implements JVMRuntimeBean{
	private static final long SECS_IN_MS = 1000;
	/**
	 * Each unit builds on the one before, so DAYS_IN_MS works out to 24*60*60*1000 = 86,400,000.
	 */
	private static final long MINS_IN_MS = (60 * SECS_IN_MS);
	private static final long HOURS_IN_MS = (60 * MINS_IN_MS);
	private static final long DAYS_IN_MS = (24 * HOURS_IN_MS);
	private long gcCount;
	private long gcTime;
	private RuntimeMXBean runtimeBean;
	private MemoryUsage heapUsage;
	private MemoryUsage nonheapUsage;
	private ThreadMXBean threadBean;
	private OperatingSystemMXBean osBean;
	/**
	 * Assigned by the field initializer before the constructor body runs, so it marks when the
	 * instance was created.
	 */
	private long snapshotTime = System.currentTimeMillis();

	public JVMRuntimeBeanC() {
		List<GarbageCollectorMXBean> garbagecollectors = ManagementFactory.getGarbageCollectorMXBeans();
		runtimeBean = ManagementFactory.getRuntimeMXBean();
		MemoryMXBean memMBean = ManagementFactory.getMemoryMXBean();
		heapUsage = memMBean.getHeapMemoryUsage();
		nonheapUsage = memMBean.getNonHeapMemoryUsage();
		threadBean = ManagementFactory.getThreadMXBean();
		osBean = ManagementFactory.getOperatingSystemMXBean();
                
		gcCount = 0;
		gcTime = 0;
		// Adding across all collectors gives JVM-wide totals as of construction rather than
		// per-collector figures.
		for (GarbageCollectorMXBean gcMBean : garbagecollectors) {
			gcCount += gcMBean.getCollectionCount();
			gcTime += gcMBean.getCollectionTime();
		}
	}

	@Override
	public long getDaemonThreadCount(){
                return threadBean.getDaemonThreadCount();
	}

	@Override
	public long getGCCount() {
		return gcCount;
	}
	
	@Override
	public long getGCFrequency(){
                // Gives the average milliseconds of live uptime per collection, measured against
                // the count taken at construction. For example, 600,000 ms of uptime over 120
                // collections gives 5000. A zero count returns 0 instead of dividing by zero.
                long freq = 0;
                if(getGCCount() != 0)
                  freq = getServerUpTime() / getGCCount();
                return freq;
	}

	@Override
	public long getGCTime() {
		return gcTime;
	}

	@Override
	public long getHeapSizeCommitted(){
                return heapUsage.getCommitted();
	}

	@Override
	public long getHeapSizeInitial(){
                return heapUsage.getInit();
	}

	@Override
	public long getHeapSizeMax(){
                return heapUsage.getMax();
	}

	@Override
	public long getHeapSizeUsed(){
                return heapUsage.getUsed();
	}

	@Override
    public long getNonHeapSizeCommitted(){
                return nonheapUsage.getCommitted();
    }

	@Override
    public long getNonHeapSizeInitial(){
                return nonheapUsage.getInit();
    }

	@Override
    public long getNonHeapSizeMax(){
                return nonheapUsage.getMax();
    }

	@Override
    public long getNonHeapSizeUsed(){
                return nonheapUsage.getUsed();
    }
    
	@Override
	public String getOSName() {
		return osBean.getName();
	}
	
	@Override
    public long getPeakThreadCount(){
                return threadBean.getPeakThreadCount();
    }

	@Override
	public long getServerUpTime() {
		return runtimeBean.getUptime();
    }

	@Override
	public String getServerUpTimeStr() {
		return milliSecsToStr(runtimeBean.getUptime());
	}

	@Override
	public long getSnapshotTime() {
		return snapshotTime;
	}

	@Override
	public String getSystemArch() {
		return osBean.getArch();
	}

	@Override
	public long getThreadCount() {
		return threadBean.getThreadCount();
	}

	@Override
	public boolean isThreadCPUTimeSupported() {
		return threadBean.isThreadCpuTimeSupported();
	}

	/**
	 * Each step divides by a unit and keeps the remainder. For example, 90,061,001 ms gives "1
	 * days 1 hours 1 mins 1 seconds 1 milliseconds ", with a trailing space.
	 */
	private static String milliSecsToStr(long time) {
		StringBuilder sb = new StringBuilder();
		sb.append(time / DAYS_IN_MS).append(" days ");
		time = time % DAYS_IN_MS;
		sb.append(time / HOURS_IN_MS).append(" hours ");
		time = time % HOURS_IN_MS;
		sb.append(time / MINS_IN_MS).append(" mins ");
		time = time % MINS_IN_MS;
		sb.append(time / SECS_IN_MS).append(" seconds ");
		time = time % SECS_IN_MS;
		sb.append(time).append(" milliseconds ");
		return sb.toString();
	}

	@Override
	public String getSnapshotTimeStr() {
		// Date.toString formats the time in the JVM's default time zone.
		return new Date(snapshotTime).toString();
	}
}
