/*
 * Holds a named channel's configuration: its rule, a list of event definitions and a separate
 * EventDefinitions object, each stored by reference through its own accessor pair. The
 * EventDefinitions setter is package-private, so only code in this config package can attach that
 * object, while any caller can read it.
 */
package com.bt.platform.services.process.config;

import com.bt.platform.services.rules.Rule;

import java.io.Serializable;
import java.util.List;

public class ChannelDefinition implements Serializable {
	
	private String channelName;
	
	private Rule channelRule;
	
	private List<EventDefinition> eventDefinitions;
	
	private EventDefinitions eventDefs;
	
	public static final String DEFAULT_CHANNEL_NAME = "DefaultInternalChannel"; 
	
	
	public String getChannelName()
	{
		return channelName;
	}
	
	public void setChannelName(String channelName)
	{
		this.channelName = channelName;
	}
	
	public Rule getChannelRule()
	{
		return channelRule;
	}
	
	public void setChannelRule(Rule rule)
	{
		this.channelRule = rule;
	}
	
	public List<EventDefinition> getEventDefinitions()
	{
		return eventDefinitions;
	}
	
	public void setEventDefinitions(List<EventDefinition> eventDefs)
	{
		this.eventDefinitions = eventDefs;
	}
	
	
	void setEventConfigurationDefinitions(EventDefinitions eventDefs)
	{
		this.eventDefs = eventDefs;
	}
	
	public EventDefinitions getEventConfigurationDefinition()
	{
		return eventDefs;
	}
	
	
}
