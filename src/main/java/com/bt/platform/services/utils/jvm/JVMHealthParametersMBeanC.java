/*
 * Exposes the JVM health thresholds and scheduling settings as typed values, parsed from strings
 * that the inherited getProperty reads from the two named property sources. Absent keys fall back
 * to the literal defaults given in each getter.
 */
package com.bt.platform.services.utils.jvm;

import com.bt.platform.utils.config.DynamicPropertyDescriptorMBean;

public class JVMHealthParametersMBeanC extends
		DynamicPropertyDescriptorMBean implements JVMHealthParametersMBean {

	/**
	 * Ten minutes in milliseconds: 10 * 60 * 1000 = 600000.
	 */
	private static final long DEFAULT_CHECKINTERVAL = (10 * 60 * 1000);
	
	public JVMHealthParametersMBeanC(String propertyFileName,
			String defaultPropertyFileName) {
		super(propertyFileName, defaultPropertyFileName, null);
	}

	@Override
	public long getAverageGCTime() {
		// A missing key yields -1, which the monitoring task treats as disabled; a non-numeric
		// value throws NumberFormatException.
		return Long.parseLong(getProperty("jvmhealth.threshold.averagegctime", "-1"));
	}

	@Override
	public long getGCFrequency() {
		return Long.parseLong(getProperty("jvmhealth.threshold.gcfrequency", "-1"));
	}

	@Override
	public double getHeapSize() {
		// Defaults to 100 percent, so without configuration the heap check flags only a completely
		// full heap.
		return Double.parseDouble(getProperty("jvmhealth.threshold.heapsize", "100"));
	}

	@Override
	public int getThreadCount() {
		return Integer.parseInt(getProperty("jvmhealth.threshold.threadcount", "-1"));
	}

	@Override
	public long getCheckInterval() {
		// Both an absent key and an explicit "-1" fall back to the ten-minute default.
		String checkIntervalStr = getProperty("jvmhealth.checkinterval", "-1");
		if (!checkIntervalStr.equals("-1"))
		{
			return Long.parseLong(checkIntervalStr);
		}
		else
		{
			return DEFAULT_CHECKINTERVAL;
		}
	}
	
	@Override
	public boolean shouldStartAtStartup() {
		return Boolean.parseBoolean(getProperty("jvmhealth.shouldstartatstartup", "false"));
	}

	@Override
	public int getRepeatCount() {
		return Integer.parseInt(getProperty("jvmhealth.repeatcount", "-1"));
	}

}
