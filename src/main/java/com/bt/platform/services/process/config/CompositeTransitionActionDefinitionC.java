/*
 * Groups transition action definitions into an ordered list under the composite action class name
 * set in the constructor; the repository's reference resolution recurses into this list.
 */
package com.bt.platform.services.process.config;

import java.util.ArrayList;
import java.util.List;

public class CompositeTransitionActionDefinitionC extends TransitionActionDefinitionC {

	private static final int DEFAULT_TRANSITION_ACTION_SIZE = 4;

	private List<TransitionActionDefinition> transitionActionDefs = new ArrayList<>(
			DEFAULT_TRANSITION_ACTION_SIZE);

	public CompositeTransitionActionDefinitionC() {
		setTransitionActionClassName("com.bt.platform.services.process.impl.ExecuteCompositeTransitionAction");
	}

	public List<TransitionActionDefinition> getTransitionActionDefinitions() {
		return transitionActionDefs;
	}

	public void addTransitionActionDefinition(TransitionActionDefinition transitionActionDef) {
		transitionActionDefs.add(transitionActionDef);
	}

	/**
	 * Replaces the list itself, so later addTransitionActionDefinition calls append to the
	 * caller's list.
	 */
	public void setTransitionActionDefinitions(
			List<TransitionActionDefinition> transitionActionDefs) {
		this.transitionActionDefs = transitionActionDefs;
	}

}
