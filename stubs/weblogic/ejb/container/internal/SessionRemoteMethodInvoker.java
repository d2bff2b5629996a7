/*
 * Stand-in for the WebLogic host (an application server, not rebuilt): runs a call of a generated remote object on
 * its bean, in-process: the object's __WL_invoke calls bean method number index, one call at a time on a bean. What
 * the method throws goes through the object's __WL_handleException: the exceptions the method declares reach the
 * caller as they are, as do RemoteExceptions and unchecked ones; any other comes out as RemoteException.
 */
package weblogic.ejb.container.internal;

import java.rmi.RemoteException;

import weblogic.ejb.container.interfaces.Invokable;

public final class SessionRemoteMethodInvoker {
	private SessionRemoteMethodInvoker() {
	}

	public static Object invoke(Invokable invokable, StatelessEJBObject object, InvocationWrapper wrapper, Object[] args, int index) throws RemoteException {
		Object bean = object.bean();
		synchronized (bean) {
			try {
				return invokable.__WL_invoke(bean, args, index);
			} catch (Throwable t) {
				Beans.rethrowApplicationException(invokable, index, t);
				if (t instanceof RemoteException) {
					throw (RemoteException) t;
				}
				if (t instanceof RuntimeException) {
					throw (RuntimeException) t;
				}
				if (t instanceof Error) {
					throw (Error) t;
				}
				throw new RemoteException("Error while invoking bean", t);
			}
		}
	}
}
