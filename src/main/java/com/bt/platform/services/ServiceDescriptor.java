/*
 * Descriptor contract that adds a readable and writable lookup name.
 */
package com.bt.platform.services;

import com.bt.platform.domain.descriptors.Descriptor;

public interface ServiceDescriptor extends Descriptor
{
    public String getLookupName();
    public void setLookupName(String lookupName);
}
