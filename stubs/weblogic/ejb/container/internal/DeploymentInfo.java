/*
 * Stand-in for the WebLogic host (an application server, not rebuilt): what the deployment says of a bean's
 * exceptions. An exception is an application exception of a method (handed to the client as it is) when the method
 * declares it and it is no RemoteException, or when its class is marked @javax.ejb.ApplicationException; any other
 * is a system exception.
 */
package weblogic.ejb.container.internal;

import java.lang.reflect.Method;
import java.rmi.RemoteException;

import javax.ejb.ApplicationException;

public final class DeploymentInfo {
	public ExceptionInfo getExceptionInfo(Method method, Throwable t) {
		boolean application = t.getClass().isAnnotationPresent(ApplicationException.class);
		for (Class<?> declared : method.getExceptionTypes()) {
			application |= declared.isInstance(t) && !(t instanceof RemoteException);
		}
		return new ExceptionInfo(application);
	}

	public static final class ExceptionInfo {
		private final boolean application;

		ExceptionInfo(boolean application) {
			this.application = application;
		}

		public boolean isAppException() {
			return application;
		}
	}
}
