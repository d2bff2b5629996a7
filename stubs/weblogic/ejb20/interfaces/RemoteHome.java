/*
 * Stand-in for the WebLogic host (an application server, not rebuilt): the host's methods of a remote EJB home, which
 * the generated home stub and skeleton call besides the EJB ones. They are remote methods: the stub numbers them with
 * the home's own, so this interface must have exactly these five.
 */
package weblogic.ejb20.interfaces;

import java.rmi.RemoteException;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;

public interface RemoteHome extends EJBHome {
	EJBObject allocateEJBObject() throws RemoteException;

	EJBObject allocateEJBObject(Object primaryKey) throws RemoteException;

	String getIsIdenticalKey() throws RemoteException;

	void undeploy() throws RemoteException;

	boolean usesBeanManagedTx() throws RemoteException;
}
