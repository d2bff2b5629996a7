/*
 * Stand-in for the WebLogic host (an application server, not rebuilt): what a generated RMI stub is built from: the
 * remote reference its calls go through, and that reference's remote interfaces, whose methods the stub numbers
 * (Utilities.getRemoteRMIMethods). In-process a call runs on the caller's thread: no time-out (0) and no exception
 * wrapper (null).
 */
package weblogic.rmi.internal;

import java.lang.reflect.Method;

import weblogic.rmi.extensions.server.RemoteReference;

public final class StubInfo {
	private final RemoteReference remoteRef;

	public StubInfo(RemoteReference remoteRef) {
		this.remoteRef = remoteRef;
	}

	public RemoteReference getRemoteRef() {
		return remoteRef;
	}

	public Class<?>[] getInterfaces() {
		return remoteRef.getInterfaces();
	}

	public int getTimeOut(Method method) {
		return 0;
	}

	public String getRemoteExceptionWrapperClassName(Method method) {
		return null;
	}
}
