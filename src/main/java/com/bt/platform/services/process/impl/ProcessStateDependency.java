package com.bt.platform.services.process.impl;

import com.bt.platform.services.process.StateKey;

import java.util.List;

/**
 * ProcessStateDependency is used to specify a state condition that needs to be met
 * in another process instance.  For now the restriction is that both process instance
 * runs in the same node. 
 * 
 */
public class ProcessStateDependency {

	/**
	 * Holds state only; this class declares no accessors.
	 */
	private StateKey dependentStateKey;

	private List<DependencyCondition> dependencyConditions;
	
}
