/*
 * Remote home whose only own method, create, returns the component interface. LOOK_UP_NAME is an
 * interface field, so it is implicitly public, static and final.
 */
package com.bt.platform.services.process.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface RemoteProcessExecutionServiceHome extends EJBHome  {
	public static java.lang.String LOOK_UP_NAME  = "ejb/ProcessExecutionService" ;
	
	RemoteProcessExecutionServiceComponent create() throws CreateException, RemoteException; 
	


}
