/*
 * Exposes one boolean switch, "BPTMLoggerEnabled", read from the property file named at
 * construction and false when absent.
 */
package com.bt.platform.services.utils.bptm;

import com.bt.platform.utils.config.DynamicPropertyDescriptorMBean;

public class BPTMLoggerMBean extends DynamicPropertyDescriptorMBean {

	public BPTMLoggerMBean(String propertyFileName) {
		super(propertyFileName);
	}

	public boolean isBPTMLoggerEnabled() {
		return getProperty("BPTMLoggerEnabled", false);
	}
}
