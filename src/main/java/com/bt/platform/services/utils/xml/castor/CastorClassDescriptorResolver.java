package com.bt.platform.services.utils.xml.castor;

import org.exolab.castor.xml.XMLClassDescriptorResolver;
import org.exolab.castor.xml.util.XMLClassDescriptorResolverImpl;

/**
 *  This class implements the single instance of the Castor
 *  XMLClassDescriptorResolverImpl. This class implementation can be easily
 *  replaced by another implementation.
 * 
 */
final class CastorClassDescriptorResolver {

    /**
     *  The single instance of this class
     */
    private static CastorClassDescriptorResolver castorClassDescriptorResolver = new CastorClassDescriptorResolver();

    /**
     * Built on first call to getResolver rather than at class load; volatile so a thread that
     * skips the lock sees a fully constructed resolver.
     */
    private static volatile XMLClassDescriptorResolverImpl resolver = null;

    /**
     *  Constructor
     */
    private CastorClassDescriptorResolver() {
        super();
    }

    /**
     *  Get the single instance available
     */
    static CastorClassDescriptorResolver getInstance() {
        //  Return the single instance
        return castorClassDescriptorResolver;
    }

    XMLClassDescriptorResolver getResolver() {
    	if(resolver==null) {
    		// The lock is on the Castor class object, so it is shared with any other code that
    		// locks that same class.
    		synchronized (XMLClassDescriptorResolverImpl.class) {
				// Checked again inside the lock because another thread may have created the
				// resolver while this one waited.
				if(resolver==null)
					resolver = new XMLClassDescriptorResolverImpl();
			}
    	}
        return resolver;
    }

}
