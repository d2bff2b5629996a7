/*
 * Configuration holding channel definitions as a list, with a name-keyed map that validate fills
 * from that list. validate indexes the channels and links each one back to this configuration.
 * When the evaluator compiles on start, it also compiles each channel rule and each event's
 * selection and post-event rules during validation.
 */
package com.bt.platform.services.process.config;

import com.bt.platform.services.config.ConfigurationDefinitionC;
import com.bt.platform.services.config.InvalidConfigurationException;
import com.bt.platform.services.rules.Rule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventDefinitions extends ConfigurationDefinitionC {
	/**
	 * Keyed by channel name; a later channel with the same name replaces an earlier one. The map
	 * is empty until validate or addChannelDefinitions runs.
	 */
	private Map<String, ChannelDefinition> eventDefs = new HashMap<String, ChannelDefinition>();
	private List<ChannelDefinition> channelDefinitions = new ArrayList<ChannelDefinition>();
	
	public Map<String, ChannelDefinition> getChannels() {
		return eventDefs;
	}
	
	public List<ChannelDefinition> getChannelDefinitions() {
		return channelDefinitions;
	}
	
	public void setChannelDefinitions(List<ChannelDefinition> channelDefs) {
		this.channelDefinitions=channelDefs;
	}
	
	/**
	 * Adds to the map without clearing it, so entries from earlier calls stay; a null list is
	 * ignored.
	 */
	public void addChannelDefinitions(List<ChannelDefinition> channeDefs) {
		if(channeDefs != null) {
			for(ChannelDefinition channelDef : channeDefs) {
				this.eventDefs.put(channelDef.getChannelName(), channelDef);
			}
		}
	}
	
	/**
	 * expressionEvaluator comes from the inherited configuration base. Null rules and null event
	 * lists are skipped rather than compiled.
	 */
	public void validate() throws InvalidConfigurationException {
		addChannelDefinitions(channelDefinitions);
		for(int i=0; i < channelDefinitions.size(); i++) {
			ChannelDefinition channelDef = channelDefinitions.get(i);
			channelDef.setEventConfigurationDefinitions(this);
			if(expressionEvaluator.isCompileOnStart()) {
				Rule channelRule = channelDef.getChannelRule();
				if(channelRule != null) {
					channelRule.compileExpression(expressionEvaluator);
				}
					
				List<EventDefinition> eventDefs = channelDef.getEventDefinitions();
				if(eventDefs != null) {
					for(int j=0; j < eventDefs.size(); j++) {
						EventDefinition eventDef = eventDefs.get(j);
						Rule eventSelectionRule = eventDef.getEventSelectionRule();
						if(eventSelectionRule != null) {
							eventSelectionRule.compileExpression(expressionEvaluator);
						}
						Rule postEventRule = eventDef.getPostEventRule();
						if(postEventRule != null) {
							postEventRule.compileExpression(expressionEvaluator);
						}
					}
				}
			}
		}
	}
}
