package com.bt.platform.services.process.config;

import com.bt.platform.services.rules.Rule;

/**
 * Bean implementation of {@link EventDefinition}, filled from the event configuration. The
 * selection rule decides whether a request on the channel maps to this event; the post-event
 * rule, if any, adjusts the generated event.
 */
public class EventDefinitionC implements EventDefinition {

	private static final long serialVersionUID = 1L;

	/**
	 * Every field starts null, and the setters accept any value, null included; no check ties the
	 * channel or the rules together.
	 */
	private String eventName;
	private String channelName;
	private Rule eventSelectionRule;
	private Rule postEventRule;

	public EventDefinitionC() {
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public Rule getEventSelectionRule() {
		return eventSelectionRule;
	}

	public void setEventSelectionRule(Rule eventSelectionRule) {
		this.eventSelectionRule = eventSelectionRule;
	}

	/**
	 * Null when no post-event rule is defined.
	 */
	public Rule getPostEventRule() {
		return postEventRule;
	}

	public void setPostEventRule(Rule postEventRule) {
		this.postEventRule = postEventRule;
	}
}
