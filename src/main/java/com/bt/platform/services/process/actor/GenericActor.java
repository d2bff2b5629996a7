/*
 * Declares an empty abstract base type that every actor class here extends.
 */
package com.bt.platform.services.process.actor;

public abstract class GenericActor {

}
