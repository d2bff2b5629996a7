/*
 * Writes a definition as XML to the given writer through CastorUtils; the caller owns the writer.
 */
package com.bt.platform.services.config;

import com.bt.platform.services.utils.xml.castor.CastorUtils;

import java.io.Writer;

public final class XMLConfigurationDefinitionMarshaller
		implements
			ConfigurationDefinitionMarshaller {
	@Override
	public void marshal(final ConfigurationDefinition def, final Writer w) {
		CastorUtils.marshal(def, w);
	}
}
