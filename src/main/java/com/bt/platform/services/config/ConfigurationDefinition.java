package com.bt.platform.services.config;

import com.bt.platform.services.rules.expression.ExpressionEvaluator;

import java.io.Serializable;

/**
 * <p>
 * Defines contract for the configuration that can be used to persist and
 * retrieve the container information/data. This interface is used by the
 * {@link ConfigurationStore} implementations.
 * </p>
 */
public interface ConfigurationDefinition extends Serializable {

	/**
	 * <p>
	 * Returns the configuration name.
	 * </p>
	 * @return configuration name
	 */
	String getName();
	
	/**
	 * @return the resourceId
	 */
	int getResourceId();

	/**
	 * @param resourceId
	 *            the resourceId to set
	 */
	void setResourceId(int resourceId);

	/**
	 * <p>
	 * Returns the location URL for the configuration definition.
	 * </p>
	 * @return The location URL.
	 */
	String getLocationUrl();

	/**
	 * <p>
	 * Sets the location url of the configuration resource.
	 * </p>
	 * @param location
	 *            - Location URL of the configuration definition resource.
	 */
	void setLocationUrl(String location);

	/**
	 * <p>
	 * Returns the version defining the configuration definition.
	 * </p>
	 * @return The version specified.
	 */
	Version getVersion();

	/**
	 * sets the config name
	 * 
	 * @param name
	 */
	void setName(String name);

	/**
	 * <p>
	 * Returns expression evaluator for the configuration. May be null if
	 * expression evaluators are not supported for given configuration
	 * definition type.
	 * </p>
	 * @return The expression evaluator.
	 */
	ExpressionEvaluator getExpressionEvaluator();

	/**
	 * <p>
	 * Validates the configuration definition.
	 * </p>
	 * @throws InvalidConfigurationException
	 */
	void validate() throws InvalidConfigurationException;

}
//End of file
