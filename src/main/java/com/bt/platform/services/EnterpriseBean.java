/*
 * Gives EJB implementations read access to their deployment env-entries through one JNDILocator
 * shared by every subclass instance, and turns a failed lookup into an
 * EnvironmentVariableNotFoundException.
 */
package com.bt.platform.services;

import com.bt.platform.services.exceptions.EnvironmentVariableNotFoundException;

import javax.naming.NamingException;

/**
 *
 * Superclass for the EJB implementations, giving access to their env-entries.
 *
 */
public class EnterpriseBean
{
    protected static JNDILocator locator = new JNDILocator();

    public Object getContextVariable(String variableName)
	{
        try
        {
            // The name is resolved inside the component environment, so "maxRows" is looked up as
            // "java:comp/env/maxRows".
            return locator.lookup("java:comp/env/" + variableName);
        }
        catch(NamingException ne)
        {
            String errorMessage = "The env-entry " + variableName + " has not been provided. "+
                                "Please check the deployment descriptor for the bean "+getClass().getName();
            // The entry name and the runtime bean class are passed as message arguments.
            throw new EnvironmentVariableNotFoundException(ne,
                                                        "sys.service.enventrynotfound",
                                                        new Object[] {variableName, getClass().getName()},
                                                        errorMessage);
        }
	}
}
