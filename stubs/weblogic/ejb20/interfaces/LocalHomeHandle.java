/*
 * Stand-in for the WebLogic host (an application server, not rebuilt): a handle on a local EJB home; in-process it
 * holds the home itself.
 */
package weblogic.ejb20.interfaces;

import javax.ejb.EJBLocalHome;

public interface LocalHomeHandle {
	EJBLocalHome getEJBLocalHome();
}
