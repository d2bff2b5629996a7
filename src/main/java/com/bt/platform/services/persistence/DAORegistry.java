/*
 * Creates a fresh DAO per call by loading a class by name through the current thread's context
 * class loader, either from the caller's argument or from the data access service descriptor.
 * Reflection failures are rethrown as unchecked platform exceptions carrying a message key,
 * arguments and text.
 */
package com.bt.platform.services.persistence;

import com.bt.platform.domain.exceptions.MalformedCodebaseException;
import com.bt.platform.domain.exceptions.ResourceNotFoundException;
import com.bt.platform.services.Registry;
import com.bt.platform.services.utils.ApplicationContextUtils;

/**
 * Registry class for DAO instances.
 * 
 *
 */
public final class DAORegistry implements Registry
{
	private static DAORegistry instance = new DAORegistry();

	private DAORegistry() 
	{
	}
	
	public static DAORegistry getInstance()
	{
	    return(instance);
	}
	
	public DAO getDAO(String daoClassName)
	{
	    try 
        {
	        // Initialize is true, so static initialisers run on first load; newInstance needs an
	        // accessible no-argument constructor, and nothing is cached, so each call returns a
	        // new object. A loaded class that does not implement DAO fails with a
	        // ClassCastException, which passes through unwrapped.
	        return((DAO)Class.forName(daoClassName, true, 
	                        Thread.currentThread().getContextClassLoader()).newInstance());
            
        } 
        catch (ClassNotFoundException cnfe)  
        {
            throw new ResourceNotFoundException(cnfe,"sys.service.classnotfound", new Object[] {daoClassName}, 
                            "The class " +  daoClassName + " could not be loaded." +
                            " Possible reasons: the class does not exists in the classpath for" +
                            " the current classloader.");
        } 
        catch (IllegalAccessException iae) 
        {
            throw new MalformedCodebaseException(iae,"sys.runtime.illegalaccess", new Object[] {"newInstance", daoClassName}, 
                            "Insufficient priviliges to invoke method " + "newInstance" + " of class " + daoClassName);
        } 
        catch (InstantiationException ie) 
        {
            throw new  MalformedCodebaseException(ie,"sys.runtime.illegalinstantiation", new Object[] {daoClassName}, 
		                "Failed to instantiate the class "  + daoClassName);
		}
	}
	
    public DAO getDAO()
    {
        // Carries the same failure modes as getDAO(String).
        return getDAO(ApplicationContextUtils.getDataAccessServiceDescriptor().getClassName());
    }
}
