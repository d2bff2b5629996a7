/*
 * Stand-in for the WebLogic host (an application server, not rebuilt): marks a generated bean class (X_Impl) as one
 * the home creates and calls ejbCreate() on.
 */
package weblogic.ejb.container.interfaces;

public interface EJBCreateInvoker {
}
