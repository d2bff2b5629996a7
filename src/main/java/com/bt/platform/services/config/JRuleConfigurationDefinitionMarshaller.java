/*
 * Rejects every marshal call with UnsupportedOperationException, so a store cannot write JRule
 * definitions back.
 */
package com.bt.platform.services.config;

import java.io.Writer;

public final class JRuleConfigurationDefinitionMarshaller
		implements
			ConfigurationDefinitionMarshaller {
	@Override
	public void marshal(final ConfigurationDefinition def, final Writer w) {
		throw new UnsupportedOperationException(
				"Marshalling not supported for JRule");
	}
}
