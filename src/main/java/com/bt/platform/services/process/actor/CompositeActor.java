/*
 * Declares an abstract actor that extends GenericActor and adds no members.
 */
package com.bt.platform.services.process.actor;

public abstract class CompositeActor extends GenericActor {
	

}
