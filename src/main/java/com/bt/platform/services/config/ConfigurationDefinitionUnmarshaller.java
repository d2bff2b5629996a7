package com.bt.platform.services.config;

import java.io.Reader;

/**
 * Reads a ConfigurationDefinition from a Reader; the counterpart of
 * ConfigurationDefinitionMarshaller.
 */
public interface ConfigurationDefinitionUnmarshaller {

	/**
	 * <p>
	 * Unmarshals the <code>ConfigurationDefinition</code> object.
	 * </p>
	 * @param reader
	 *            - Reader
	 * @return ConfigurationDefinition
	 */
	public ConfigurationDefinition unmarshal(Reader reader);

}
//End of file
