/*
 * Composite transition action definition preset to use the loop transition action class.
 */
package com.bt.platform.services.process.config;

public class LoopTransitionActionDefinitionC extends CompositeTransitionActionDefinitionC {
	
	public LoopTransitionActionDefinitionC() {
		setTransitionActionClassName("com.bt.platform.services.process.actions.LoopTransitionAction");
	}

}
