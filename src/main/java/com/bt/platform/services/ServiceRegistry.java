/*
 * Package-private singleton that resolves services by lookup name through its own JNDILocator. It
 * caches each resolved reference in a HashMap, guarded by locking on that map. A name is looked up
 * in JNDI only on a cache miss. A failed lookup caches nothing and is reported as
 * ServiceNotFoundException.
 */
package com.bt.platform.services;

import com.bt.platform.services.exceptions.ServiceNotFoundException;

import java.util.HashMap;
import java.util.Map;

import javax.naming.NamingException;

final class ServiceRegistry implements Registry
{
    private static ServiceRegistry registry = new ServiceRegistry();
    protected Map servicesCache = null;
    protected JNDILocator locator = new JNDILocator();
    protected Map serviceDescriptorCache = new HashMap();

    private ServiceRegistry()
    {
        this.servicesCache = new HashMap();
    }

    static ServiceRegistry getInstance()
    {
        return ServiceRegistry.registry;
    }

    Object getService(String lookupName)
    {
        // Null is rejected before the map is touched, since a HashMap would otherwise accept a
        // null key.
        if (lookupName == null)
        {
            throw new IllegalArgumentException("Service lookupName cannot be null");
        }
        // The JNDI lookup below runs outside any lock. Concurrent misses for the same name each
        // call the locator, and the last put stays.
        synchronized (servicesCache)
        {
            if (servicesCache.containsKey(lookupName))
            {
                return servicesCache.get(lookupName);
            }
        }
        try
        {
            Object objectRef = locator.lookup(lookupName);
            // The write and the containsKey and get above all lock on servicesCache.
            synchronized (servicesCache)
            {
                servicesCache.put(lookupName, objectRef);
            }
            return objectRef;
        }
        catch (NamingException e)
        {
            String errorMessage = "The service " + lookupName + " could not be located. " + "Possible reasons:" + "The application server is not running !!, " + "the service has not been bound to the JNDI tree of the application server";
            // Nothing was cached, so the next call for this name tries the lookup again.
            throw new ServiceNotFoundException(e, "sys.service.servicenotfound", new Object[]
                    {lookupName}, errorMessage);
        }
    }
}
