/*
 * Stand-in for the WebLogic host (an application server, not rebuilt): the host's view of a remote EJB object, which
 * the generated remote objects implement; it adds nothing to the EJB one.
 */
package weblogic.ejb;

public interface EJBObject extends javax.ejb.EJBObject {
}
