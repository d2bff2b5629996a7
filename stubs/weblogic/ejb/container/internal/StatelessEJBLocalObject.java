/*
 * Stand-in for the WebLogic host (an application server, not rebuilt): base of a generated local object of a
 * stateless session bean. The home that creates it gives it a bean of its own (the generated X_Impl), which
 * SessionLocalMethodInvoker calls one call at a time. remove() ends the bean (ejbRemove) and the object with it. The
 * objects of one home are identical, as stateless session objects are; a session object has no primary key.
 */
package weblogic.ejb.container.internal;

import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.NoSuchObjectLocalException;
import javax.ejb.RemoveException;
import javax.ejb.SessionBean;

import weblogic.ejb20.interfaces.LocalHandle;

public abstract class StatelessEJBLocalObject implements EJBLocalObject {
	StatelessEJBLocalHome home;
	volatile Object bean;

	/** The object's bean; NoSuchObjectLocalException once the object is removed. */
	Object bean() {
		Object current = bean;
		if (current == null) {
			throw new NoSuchObjectLocalException("The local object has been removed");
		}
		return current;
	}

	protected void remove(MethodDescriptor md) throws RemoveException {
		Object current = bean();
		bean = null;
		synchronized (current) {
			try {
				((SessionBean) current).ejbRemove();
			} catch (RemoteException e) {
				throw new EJBException(e);
			}
		}
	}

	protected EJBLocalHome getEJBLocalHome(MethodDescriptor md) {
		return home;
	}

	protected LocalHandle getLocalHandle(MethodDescriptor md) {
		return () -> this;
	}

	protected Object getPrimaryKey(MethodDescriptor md) {
		// The EJB specification has a session local object throw EJBException here; this stub
		// throws UnsupportedOperationException.
		throw new UnsupportedOperationException("A session object has no primary key");
	}

	protected boolean isIdentical(MethodDescriptor md, EJBLocalObject other) {
		return other instanceof StatelessEJBLocalObject && ((StatelessEJBLocalObject) other).home == home;
	}
}
