package com.bt.platform.services.utils.jmx;

import java.util.Collections;
import java.util.Map;

/**
 * An application's settings MBean on AbstractJMXMBean: attribute Url is the property sample.url of config/test/SampleSettings.properties.
 */
public class SampleSettings extends AbstractJMXMBean implements SampleSettingsMBean
{
	public SampleSettings()
	{
		// The first argument is the property file's path written with dots; the last is the key
		// the test looks the bean up by.
		super("config.test.SampleSettings", true, SampleSettings.class.getName() + "MBean");
	}

	@Override
	public Map<String, String> getAttributeKeyMap()
	{
		// This maps the JMX attribute Url to the file key sample.url, the same key getUrl reads.
		return Collections.singletonMap("Url", "sample.url");
	}

	@Override
	public String getUrl()
	{
		return getProperty("sample.url", null);
	}
}
