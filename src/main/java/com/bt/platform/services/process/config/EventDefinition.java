/*
 * Read-only view of an event definition: its event and channel names plus its selection and
 * post-event rules.
 */
package com.bt.platform.services.process.config;

import com.bt.platform.services.rules.Rule;

import java.io.Serializable;

public interface EventDefinition extends Serializable {
	public String getEventName();
	public String getChannelName();
	public Rule getEventSelectionRule();
	public Rule getPostEventRule();
}
