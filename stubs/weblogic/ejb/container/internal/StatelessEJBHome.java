/*
 * Stand-in for the WebLogic host (an application server, not rebuilt): base of a generated remote home of a
 * stateless session bean, used in-process. create() (and allocateEJBObject()) makes a remote object of the class the
 * generated home names and gives it a new bean (the generated X_Impl for X_EOImpl) with its session context, then
 * calls the bean's ejbCreate(); a system exception on the way comes out as RemoteException. Once undeployed the home
 * creates no more objects. Its handle holds the home; its meta data names the client interfaces the generated
 * classes implement. A session object has no primary key to be found or removed by.
 */
package weblogic.ejb.container.internal;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.EJBMetaData;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.ejb.RemoveException;

import weblogic.ejb20.interfaces.RemoteHome;

public abstract class StatelessEJBHome implements RemoteHome {
	protected final DeploymentInfo deploymentInfo = new DeploymentInfo();
	private final Class<? extends StatelessEJBObject> objectClass;
	private volatile boolean undeployed;

	protected StatelessEJBHome(Class<? extends StatelessEJBObject> objectClass) {
		this.objectClass = objectClass;
	}

	protected EJBObject create(MethodDescriptor md) throws CreateException, RemoteException {
		if (undeployed) {
			throw new NoSuchObjectException("The home has been undeployed");
		}
		try {
			StatelessEJBObject object = objectClass.getDeclaredConstructor().newInstance();
			object.home = this;
			object.bean = Beans.newBean(objectClass, new StatelessSessionContext(this, object));
			return object;
		} catch (CreateException | RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new RemoteException("Error while creating bean", e);
		}
	}

	protected EJBMetaData getEJBMetaData(MethodDescriptor md) {
		EJBHome home = this;
		Class<?> homeInterface = clientInterface(getClass(), EJBHome.class);
		Class<?> remoteInterface = clientInterface(objectClass, EJBObject.class);
		return new EJBMetaData() {
			public EJBHome getEJBHome() {
				return home;
			}

			public Class getHomeInterfaceClass() {
				return homeInterface;
			}

			public Class getRemoteInterfaceClass() {
				return remoteInterface;
			}

			public Class getPrimaryKeyClass() {
				throw new UnsupportedOperationException("A session bean has no primary key class");
			}

			public boolean isSession() {
				return true;
			}

			public boolean isStatelessSession() {
				return true;
			}
		};
	}

	/** The first interface of the given kind the generated class implements: the one its clients use. */
	private static Class<?> clientInterface(Class<?> generatedClass, Class<?> kind) {
		for (Class<?> implemented : generatedClass.getInterfaces()) {
			if (kind.isAssignableFrom(implemented)) {
				return implemented;
			}
		}
		return kind;
	}

	protected HomeHandle getHomeHandle(MethodDescriptor md) {
		return () -> this;
	}

	protected void remove(MethodDescriptor md, Object primaryKey) {
		// The EJB specification has remove by primary key on a session home throw RemoveException;
		// this stub throws UnsupportedOperationException instead.
		throw new UnsupportedOperationException("A session object has no primary key to be removed by");
	}

	protected void remove(MethodDescriptor md, Handle handle) throws RemoteException, RemoveException {
		handle.getEJBObject().remove();
	}

	public EJBObject allocateEJBObject() throws RemoteException {
		try {
			return create(null);
		} catch (CreateException e) {
			throw new RemoteException("Error while creating bean", e);
		}
	}

	public EJBObject allocateEJBObject(Object primaryKey) {
		throw new UnsupportedOperationException("A session object has no primary key");
	}

	/** Names this home; objects whose homes give the same key are identical. */
	public String getIsIdenticalKey() {
		return getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(this));
	}

	public void undeploy() {
		undeployed = true;
	}

	/** The stateless session beans here leave their transactions to the container (they mark them rollback-only). */
	public boolean usesBeanManagedTx() {
		return false;
	}
}
