/*
 * Home for a stateless session bean whose create, metadata, handle and remove operations each pass
 * a MethodDescriptor field to the matching StatelessEJBHome method. The descriptor fields are
 * public and this class never assigns them, so they must be set before any home method is used.
 * create also maps every exception from the superclass onto the types its signature allows.
 */
package com.bt.platform.services.process.ejb;

import java.lang.reflect.Method;
import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBMetaData;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.ejb.RemoveException;

import weblogic.ejb.container.internal.MethodDescriptor;
import weblogic.ejb.container.internal.StatelessEJBHome;

public final class ProcessExecutionServiceBean_6urfhy_HomeImpl extends StatelessEJBHome implements RemoteProcessExecutionServiceHome
{
	/**
	 * Looked up once when the class loads; if the lookup fails, the static block throws
	 * AssertionError and the class cannot be initialised.
	 */
	private static final Method ejbCreateMethod;
	public MethodDescriptor md_ejbCreate;
	public MethodDescriptor md_getEJBMetaData;
	public MethodDescriptor md_getHomeHandle;
	public MethodDescriptor md_ejbRemove_O;
	public MethodDescriptor md_ejbRemove_javax_ejb_Handle;


	public ProcessExecutionServiceBean_6urfhy_HomeImpl()
	{
		// Tells the superclass which EJBObject implementation class to produce for this home.
		super(com.bt.platform.services.process.ejb.ProcessExecutionServiceBean_6urfhy_EOImpl.class);
	}

	/**
	 * Instantiate the remote interface for a new EJBObject
	 */
	public RemoteProcessExecutionServiceComponent create()
		throws CreateException, RemoteException
	{
		RemoteProcessExecutionServiceComponent result = null;

		try
		{
			result = (RemoteProcessExecutionServiceComponent)super.create(md_ejbCreate);

		}
		catch (Exception e)
		{
			// Order matters: RemoteException and CreateException pass through as-is, a
			// RuntimeException passes only if the deployment info marks it as an application
			// exception for ejbCreate, and anything else becomes a CreateException carrying only
			// e.toString().
			if (e instanceof RemoteException)
				throw (RemoteException) e;
			else if (e instanceof CreateException)
				throw (CreateException)e;
			else if (e instanceof RuntimeException &&
				deploymentInfo.getExceptionInfo(
					md_ejbCreate.getMethod(), e).isAppException())
				throw (RuntimeException)e;
			else
				throw new CreateException("Error while creating bean: " + e.toString());
		}
		return result;
	}

	/**
	 * getEJBMetaData information for an instance
	 */
	public EJBMetaData getEJBMetaData()
		throws RemoteException
	{
		return super.getEJBMetaData(md_getEJBMetaData);
	}

	/**
	 * getHomeHandle information for an instance
	 */
	public HomeHandle getHomeHandle()
		throws RemoteException
	{
		return super.getHomeHandle(md_getHomeHandle);
	}

	/**
	 * remove an enterprise bean by primary key
	 */
	public void remove(Object key)
		throws RemoteException, RemoveException
	{
		// Delegates removal by key to the superclass using the descriptor for the Object overload.
		super.remove(md_ejbRemove_O, key);
	}

	/**
	 * remove an enterprise bean by handle
	 */
	public void remove(Handle handle)
		throws RemoteException, RemoveException
	{
		super.remove(md_ejbRemove_javax_ejb_Handle, handle);
	}

	/**
	 * Get Enterprise beans reflection information
	 */
	static
	{
		try
		{
			// create method
			ejbCreateMethod = ProcessExecutionServiceBean_6urfhy_Intf.class.getMethod("ejbCreate");
		}
		catch (Exception e)
		{
			// Raising an Error from the static block makes the class fail to initialise, so every
			// later use of it fails too.
			throw new java.lang.AssertionError("Unable to find expected methods." +
				"  Please check your classpath for stale versions of your ejb classes" +
				" and re-run weblogic.appc.\n If this is a java.io.FilePermission exception " +
				"and you are running under JACC security, then check your security policy file." +
				"\n  Exception: '" + e.getMessage() + "'");

		}
	}
}
