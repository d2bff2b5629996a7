/*
 * Stand-in for the WebLogic host (an application server, not rebuilt): a handle on a local EJB object; in-process it
 * holds the object itself.
 */
package weblogic.ejb20.interfaces;

import javax.ejb.EJBLocalObject;

public interface LocalHandle {
	EJBLocalObject getEJBLocalObject();
}
