/*
 * Composite transition action definition preset to the local-transaction interceptor action, named
 * by its fully qualified class name.
 */
package com.bt.platform.services.process.config;

public class LocalTransactionTransitionActionDefinitionC extends CompositeTransitionActionDefinitionC {
	
	public LocalTransactionTransitionActionDefinitionC() {
		setTransitionActionClassName("com.bt.platform.services.process.actions.transaction.LocalTransactionInterceptorTransitionAction");
	}
}
