/*
 * Stand-in for the WebLogic host (an application server, not rebuilt): the host's view of a local EJB object, which
 * the generated local objects implement; it adds nothing to the EJB one.
 */
package weblogic.ejb;

public interface EJBLocalObject extends javax.ejb.EJBLocalObject {
}
