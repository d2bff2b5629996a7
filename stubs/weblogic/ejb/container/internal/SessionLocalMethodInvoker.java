/*
 * Stand-in for the WebLogic host (an application server, not rebuilt): runs a call of a generated local object on
 * its bean: the object's __WL_invoke calls bean method number index, one call at a time on a bean. What the method
 * throws goes through the object's __WL_handleException: the exceptions the method declares reach the caller as
 * they are, as do unchecked ones; any other comes out as EJBException.
 */
package weblogic.ejb.container.internal;

import javax.ejb.EJBException;

import weblogic.ejb.container.interfaces.Invokable;

public final class SessionLocalMethodInvoker {
	private SessionLocalMethodInvoker() {
	}

	public static Object invoke(Invokable invokable, StatelessEJBLocalObject object, InvocationWrapper wrapper, Object[] args, int index) {
		Object bean = object.bean();
		synchronized (bean) {
			try {
				return invokable.__WL_invoke(bean, args, index);
			} catch (Throwable t) {
				Beans.rethrowApplicationException(invokable, index, t);
				if (t instanceof RuntimeException) {
					throw (RuntimeException) t;
				}
				if (t instanceof Error) {
					throw (Error) t;
				}
				throw new EJBException((Exception) t);
			}
		}
	}
}
