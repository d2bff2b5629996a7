/*
 * Stand-in for the WebLogic host (an application server, not rebuilt): base of a generated RMI stub, built from a
 * StubInfo; the generated stub keeps it and makes its calls through the remote reference in it.
 */
package weblogic.rmi.internal;

public abstract class Stub {
	protected Stub(StubInfo stubInfo) {
	}
}
