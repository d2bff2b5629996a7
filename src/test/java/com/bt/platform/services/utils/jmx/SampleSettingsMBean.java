/*
 * The standard MBean interface of SampleSettings, adding the Url getter to JMXMBeanSupport.
 */
package com.bt.platform.services.utils.jmx;

public interface SampleSettingsMBean extends JMXMBeanSupport
{
	String getUrl();
}
