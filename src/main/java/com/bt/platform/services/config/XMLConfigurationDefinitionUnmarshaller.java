/*
 * Parses XML from the reader with CastorUtils and casts the result to ConfigurationDefinition, so
 * any other object type raises ClassCastException.
 */
package com.bt.platform.services.config;

import com.bt.platform.services.utils.xml.castor.CastorUtils;

import java.io.Reader;

public final class XMLConfigurationDefinitionUnmarshaller
		implements
			ConfigurationDefinitionUnmarshaller {

	@Override
	public ConfigurationDefinition unmarshal(final Reader reader) {
		return (ConfigurationDefinition) CastorUtils.unmarshal(reader);
	}

}
