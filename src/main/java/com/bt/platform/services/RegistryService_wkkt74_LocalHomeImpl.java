/*
 * Local home for a stateless session EJB. It resolves the bean's no-argument ejbCreate method by
 * reflection once, when the class loads. Each create, remove and home-handle call is handed to the
 * WebLogic stateless local home base class together with that call's method descriptor. Failures
 * from create are narrowed to the exceptions the home interface declares.
 */
package com.bt.platform.services;

import java.lang.reflect.Method;

import weblogic.ejb.container.internal.MethodDescriptor;
import weblogic.ejb20.interfaces.LocalHomeHandle;

public final class RegistryService_wkkt74_LocalHomeImpl
	extends weblogic.ejb.container.internal.StatelessEJBLocalHome 
	implements com.bt.platform.services.RegistryServiceHome
{
	/**
	 * Bean create method resolved once for the class and shared by every instance.
	 */
	private static final Method mth_ejbCreate;

	public MethodDescriptor md_ejbCreate;
	public MethodDescriptor md_ejbRemove_O;
	public MethodDescriptor md_getLocalHomeHandle;

	static {
		// Any reflection failure becomes an AssertionError, so the class fails to load instead of
		// keeping an unset method field.
		try 
		{
		    mth_ejbCreate = RegistryService_wkkt74_Intf.class.getMethod("ejbCreate", new java.lang.Class[] {});

		} 
		catch (Exception e) 
		{
			throw new java.lang.AssertionError( "Unable to find expected methods.  "+ 
			"Please check your classpath for stale versions of your ejb classes and re-run " +
			"weblogic.appc.\n"+
			" If this is a java.io.FilePermission exception and you are running under JACC security, then check your security policy file." +
			"\n  Exception: '"+e.getMessage()+"'");

		}
	}
	public RegistryService_wkkt74_LocalHomeImpl() {
		// The base class gets the local object implementation class for this bean.
		super( RegistryService_wkkt74_ELOImpl.class);
	}

    public  com.bt.platform.services.RegistryServiceComponent create()
        throws javax.ejb.CreateException
    {
		try {
			return( (com.bt.platform.services.RegistryServiceComponent) super.create(md_ejbCreate) );
		} 
		catch (Exception e) 
		{
			// EJBException and CreateException pass through unchanged. A RuntimeException that the
			// deployment info marks as an application exception is rethrown as is. Anything else
			// is wrapped in a CreateException; for example, an unmarked NullPointerException
			// becomes "Error while creating bean: java.lang.NullPointerException".
			if( e instanceof javax.ejb.EJBException )
				throw (javax.ejb.EJBException) e;
			else if( e instanceof javax.ejb.CreateException )
				throw (javax.ejb.CreateException) e;
			else {
				if ( (e instanceof java.lang.RuntimeException) && 
					 (deploymentInfo.getExceptionInfo(md_ejbCreate.getMethod(), e).isAppException()) )
				{
					throw (java.lang.RuntimeException) e;
				}
				throw new javax.ejb.CreateException("Error while creating bean: "+ e.toString());
			}
		}
    }


    public  void remove( java.lang.Object key )
        throws javax.ejb.RemoveException 
	{
		// Removal by key goes to the base class with the remove descriptor.
		super.remove( md_ejbRemove_O, key);
    }
    public LocalHomeHandle getLocalHomeHandle() 
		throws javax.ejb.EJBException
	{
			return super.getLocalHomeHandle(md_getLocalHomeHandle);
	}

}
