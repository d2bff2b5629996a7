package com.bt.platform.services;

/**
 * Helper class meant to aid finding the Registry EJB. <br>
 * A single JNDILocator is created lazily and cached for the lifetime
 * of the class.
 * 
 *
 */
public final class RegistryServiceLookupHelper
{

    /**
     * Must match the JNDI binding of the registry home, which is resolved in the default context.
     */
    public static final String registryServiceLookupname = "ejb/RegistryService";

    private static JNDILocator locator = null;

    private RegistryServiceLookupHelper(){}

    /**
     * Looks up the RegistryService EJB; falls back to a local
     * RegistryServiceBean when the lookup fails.
     * @return the registry service
     */
    public static RegistryService getRegistryService()
    {
        try
        {
            // Created on first call and then reused.
            if(locator == null)
                locator = new JNDILocator();

            // The bound object must be a RegistryServiceHome; anything else fails the cast and
            // takes the fallback.
            return ((RegistryServiceHome)locator.lookup(registryServiceLookupname)).create();
        }
        catch(Exception e)
        {
            String errorMessage = "The service "+registryServiceLookupname+" could not be located. " +
                                  "Possible reasons:"+
                                  "The application server is not running !!, the service has not been bound "+
                                  "to the JNDI tree of the application server";

            // Any Exception yields a plain RegistryServiceBean outside the container. Errors, such
            // as a failed JNDILocator initialisation, still propagate.
            return (RegistryService)(new RegistryServiceBean());
        }
    }
}
