/*
 * Stand-in for the WebLogic host (an application server, not rebuilt): describes a remote method for the calls of a
 * generated RMI stub (its remote interface, time-out, object id, exception wrapper and flags of the call). In-process
 * a call runs on the caller's thread through RemoteReference, which needs none of it, so nothing is kept.
 */
package weblogic.rmi.internal;

import java.lang.reflect.Method;

import weblogic.rmi.extensions.server.RuntimeMethodDescriptor;

public final class MethodDescriptor implements RuntimeMethodDescriptor {
	public MethodDescriptor(Method method, Class<?> remoteInterface, boolean flag0, boolean flag1, boolean flag2, boolean flag3,
			int timeOut, int objectID, boolean flag4, String exceptionWrapperClassName) {
	}
}
