/*
 * Local EJB view combining the registry API with EJBLocalObject operations.
 */
package com.bt.platform.services;

import javax.ejb.EJBLocalObject;

public interface RegistryServiceComponent extends RegistryService, EJBLocalObject
{

}
