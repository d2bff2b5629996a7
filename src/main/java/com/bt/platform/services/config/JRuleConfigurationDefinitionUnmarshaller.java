/*
 * Returns null for any reader without reading from it, and leaves the reader for the caller to
 * close.
 */
package com.bt.platform.services.config;

import java.io.Reader;

public final class JRuleConfigurationDefinitionUnmarshaller
		implements
			ConfigurationDefinitionUnmarshaller {

	@Override
	public ConfigurationDefinition unmarshal(final Reader reader) {
		return null;
	}

}
