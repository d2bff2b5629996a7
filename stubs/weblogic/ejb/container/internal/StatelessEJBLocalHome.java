/*
 * Stand-in for the WebLogic host (an application server, not rebuilt): base of a generated local home of a stateless
 * session bean. create() makes a local object of the class the generated home names and gives it a new bean (the
 * generated X_Impl for X_ELOImpl) with its session context, then calls the bean's ejbCreate(); a system exception
 * on the way comes out as EJBException. A session object has no primary key to be removed by.
 */
package weblogic.ejb.container.internal;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.RemoveException;

import weblogic.ejb20.interfaces.LocalHomeHandle;

public abstract class StatelessEJBLocalHome implements EJBLocalHome {
	protected final DeploymentInfo deploymentInfo = new DeploymentInfo();
	private final Class<? extends StatelessEJBLocalObject> objectClass;

	protected StatelessEJBLocalHome(Class<? extends StatelessEJBLocalObject> objectClass) {
		this.objectClass = objectClass;
	}

	protected EJBLocalObject create(MethodDescriptor md) throws CreateException {
		try {
			StatelessEJBLocalObject object = objectClass.getDeclaredConstructor().newInstance();
			object.home = this;
			object.bean = Beans.newBean(objectClass, new StatelessSessionContext(this, object));
			return object;
		} catch (CreateException | EJBException e) {
			throw e;
		} catch (Exception e) {
			throw new EJBException("Error while creating bean", e);
		}
	}

	protected void remove(MethodDescriptor md, Object primaryKey) throws RemoveException {
		// The EJB specification has a session local home throw RemoveException here; this stub
		// throws UnsupportedOperationException.
		throw new UnsupportedOperationException("A session object has no primary key to be removed by");
	}

	protected LocalHomeHandle getLocalHomeHandle(MethodDescriptor md) {
		return () -> this;
	}
}
