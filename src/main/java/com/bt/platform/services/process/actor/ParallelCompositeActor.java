/*
 * Declares a concrete CompositeActor subclass with no members of its own.
 */
package com.bt.platform.services.process.actor;

public class ParallelCompositeActor extends CompositeActor {
	
}
