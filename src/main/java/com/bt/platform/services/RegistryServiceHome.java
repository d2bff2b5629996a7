package com.bt.platform.services;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * The home interface for the RegistryService EJB using which one acquires a RegistryService
 * EJB object.
 *
 */
public interface RegistryServiceHome extends EJBLocalHome
{

    /**
     * Returns a local component, usable only by clients in the same JVM.
     */
    public RegistryServiceComponent create()
        throws CreateException;

}
