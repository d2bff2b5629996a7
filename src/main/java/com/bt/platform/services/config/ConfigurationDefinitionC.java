package com.bt.platform.services.config;

import com.bt.platform.services.rules.expression.ExpressionEvaluator;
import com.bt.platform.services.rules.expression.ExpressionEvaluatorFactory;

/**
 * <p>
 * Base implementation of {@link ConfigurationDefinition}. Holds the name,
 * location, resource id, version and expression evaluator of a definition.
 * Definitions loaded from a raw file (see {@link FileConfigurationStore}) get
 * the file text through {@link #setContent(String)}.
 * </p>
 */
public class ConfigurationDefinitionC implements ConfigurationDefinition, Cloneable {

	/**
	 * Kept fixed so serialized definitions stay readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Configuration name.
	 */
	protected String name;

	/**
	 * Location URL the definition was loaded from.
	 */
	protected String locationUrl;

	/**
	 * Evaluator used to compile and evaluate the expressions of this definition. Each definition
	 * gets its own evaluator, of the configured class, so compiled expressions of different
	 * definitions do not mix.
	 */
	protected ExpressionEvaluator expressionEvaluator = ExpressionEvaluatorFactory.newExpressionEvaluator();

	/**
	 * Zero until set.
	 */
	private int resourceId;

	/**
	 * Null until setVersion is called.
	 */
	private Version version;

	/**
	 * Raw text of the definition; only set when the store loads the file as plain content.
	 */
	private String content;

	/**
	 * Creates an empty definition; public so stores can instantiate it by class name.
	 */
	public ConfigurationDefinitionC() {
	}

	/**
	 * @see com.bt.platform.services.config.ConfigurationDefinition#getName()
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * @see com.bt.platform.services.config.ConfigurationDefinition#setName(java.lang.String)
	 */
	@Override
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @see com.bt.platform.services.config.ConfigurationDefinition#getResourceId()
	 */
	@Override
	public int getResourceId() {
		return resourceId;
	}

	/**
	 * @see com.bt.platform.services.config.ConfigurationDefinition#setResourceId(int)
	 */
	@Override
	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}

	/**
	 * @see com.bt.platform.services.config.ConfigurationDefinition#getLocationUrl()
	 */
	@Override
	public String getLocationUrl() {
		return locationUrl;
	}

	/**
	 * @see com.bt.platform.services.config.ConfigurationDefinition#setLocationUrl(java.lang.String)
	 */
	@Override
	public void setLocationUrl(String location) {
		this.locationUrl = location;
	}

	/**
	 * Null unless a version was set.
	 * @see com.bt.platform.services.config.ConfigurationDefinition#getVersion()
	 */
	@Override
	public Version getVersion() {
		return version;
	}

	public void setVersion(Version version) {
		this.version = version;
	}

	/**
	 * @see com.bt.platform.services.config.ConfigurationDefinition#getExpressionEvaluator()
	 */
	@Override
	public ExpressionEvaluator getExpressionEvaluator() {
		return expressionEvaluator;
	}

	/**
	 * Returns the raw text given to {@link #setContent(String)}, or null.
	 */
	public String getContent() {
		return content;
	}

	/**
	 * Sets the raw text of the definition. Subclasses that parse the text override this.
	 * @param content
	 *            the whole text of the configuration resource
	 */
	public void setContent(String content) {
		// Stored as given, null included, with no parsing at this level.
		this.content = content;
	}

	/**
	 * Nothing to check at this level; subclasses override it to validate their own content.
	 * @see com.bt.platform.services.config.ConfigurationDefinition#validate()
	 */
	@Override
	public void validate() throws InvalidConfigurationException {
		// no common checks
	}

	/**
	 * Shallow copy: the clone shares the expression evaluator and every referenced object.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Changes made through the shared evaluator or version show in both the clone and the
		// original.
		return super.clone();
	}
}
//End of file
