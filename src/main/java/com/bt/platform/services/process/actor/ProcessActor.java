/*
 * Declares a concrete actor directly extending GenericActor, with no members.
 */
package com.bt.platform.services.process.actor;

public class ProcessActor extends GenericActor {
	
}
