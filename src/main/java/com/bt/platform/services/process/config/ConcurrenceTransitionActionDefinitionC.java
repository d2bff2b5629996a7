/*
 * Reuses the composite definition's list but names a different action class, overriding the one
 * set by the parent constructor.
 */
package com.bt.platform.services.process.config;

public class ConcurrenceTransitionActionDefinitionC extends CompositeTransitionActionDefinitionC {

	public ConcurrenceTransitionActionDefinitionC() {
		super();
		setTransitionActionClassName("com.bt.platform.services.process.actions.ConcurrenceTransitionAction");
	}

}
