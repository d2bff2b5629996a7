package com.bt.platform.services.config;

import java.io.Writer;

/**
 * Writes a ConfigurationDefinition to a Writer; implementations are chosen by location suffix in
 * AbstractConfigurationStoreC.
 */
public interface ConfigurationDefinitionMarshaller {

	/**
	 * <p>
	 * Marshals the given <code>ConfigurationDefinition</code> object.
	 * </p>
	 * @param configDef
	 *            - ConfigurationDefinition
	 * @param writer
	 *            - Writer
	 */
	void marshal(ConfigurationDefinition configDef, Writer writer);

}
//End of file
