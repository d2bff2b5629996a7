/*
 * Fixed end state of a process, named "End", flagged as the end state, with the milestone clock
 * enabled.
 */
package com.bt.platform.services.process.config;

public final class EndStateNodeDefinitionC extends StateNodeDefinitionC {
	public static final String END_NODE_NAME = "End";
	
	public EndStateNodeDefinitionC() {
		isEndState=true;
		isMilestoneClockEnabled=true;
		setName(END_NODE_NAME);
	}
}
