/*
 * Stand-in for the WebLogic host (an application server, not rebuilt): a generated RMI stub gives the StubInfo it
 * was built from.
 */
package weblogic.rmi.internal;

public interface StubInfoIntf {
	StubInfo getStubInfo();
}
