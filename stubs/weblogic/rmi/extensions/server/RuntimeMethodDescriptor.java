/*
 * Stand-in for the WebLogic host (an application server, not rebuilt): a remote method's description as a generated
 * RMI stub hands it to its remote reference (see weblogic.rmi.internal.MethodDescriptor).
 */
package weblogic.rmi.extensions.server;

public interface RuntimeMethodDescriptor {
}
