/*
 * Mutable service descriptor. The base descriptor holds the name, class name and classification,
 * and this class adds the lookup name.
 */
package com.bt.platform.services;

import com.bt.platform.domain.classification.Classification;
import com.bt.platform.domain.descriptors.AbstractDescriptor;

public class ServiceDescriptorC extends AbstractDescriptor implements ServiceDescriptor
{
    protected String lookupName;

    public ServiceDescriptorC()
    {
        // The no-argument form leaves all four values null.
        this(null, null, null, null);
    }

    public ServiceDescriptorC(String serviceName, String serviceLookupName, String className, Classification serviceClassification)
    {
        super(serviceName, className, serviceClassification);
        // Set through the setter, so a subclass override of setLookupName runs during
        // construction.
        setLookupName(serviceLookupName);
    }

    public String getLookupName()
    {
        return lookupName;
    }
    
    public void setLookupName(String lookupName)
    {
        this.lookupName = lookupName;
    }
}
