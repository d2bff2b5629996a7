/*
 * Stand-in for the WebLogic host (an application server, not rebuilt): base of a generated remote object of a
 * stateless session bean, used in-process. The home that creates it gives it a bean of its own (the generated
 * X_Impl), which SessionRemoteMethodInvoker calls one call at a time. remove() ends the bean (ejbRemove) and the
 * object with it; its handle holds the object. Objects are identical when their homes have the same identity key;
 * a session object has no primary key.
 */
package weblogic.ejb.container.internal;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.RemoveException;
import javax.ejb.SessionBean;

import weblogic.ejb20.interfaces.RemoteHome;

public abstract class StatelessEJBObject implements EJBObject {
	StatelessEJBHome home;
	volatile Object bean;

	/** The object's bean; NoSuchObjectException once the object is removed. */
	Object bean() throws NoSuchObjectException {
		Object current = bean;
		if (current == null) {
			throw new NoSuchObjectException("The remote object has been removed");
		}
		return current;
	}

	protected void remove(MethodDescriptor md) throws RemoteException, RemoveException {
		Object current = bean();
		bean = null;
		synchronized (current) {
			((SessionBean) current).ejbRemove();
		}
	}

	protected EJBHome getEJBHome(MethodDescriptor md) {
		return home;
	}

	protected Handle getHandle(MethodDescriptor md) {
		return () -> this;
	}

	protected Object getPrimaryKey(MethodDescriptor md) {
		// The EJB specification has a session object throw RemoteException here; this stub throws
		// UnsupportedOperationException.
		throw new UnsupportedOperationException("A session object has no primary key");
	}

	protected boolean isIdentical(MethodDescriptor md, EJBObject other) throws RemoteException {
		EJBHome otherHome = other.getEJBHome();
		return otherHome instanceof RemoteHome && ((RemoteHome) otherHome).getIsIdenticalKey().equals(home.getIsIdenticalKey());
	}
}
