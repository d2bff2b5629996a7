package com.bt.platform.services.utils.mbean.config;

import com.bt.platform.utils.logger.Logger;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.Set;

/**
 * Base class for property MBeans.
 * 
 */
public abstract class AbstractMBean implements PropertyDescriptorMBean  {

    /**
     * Shared by all subclasses.
     */
    private static Logger logger = Logger.getLogger(AbstractMBean.class);

	private Properties props = null;
	protected String propertyFileName = null;
	public static final String DEFAULT_DELIMITER = ",";
	/**
	 * Constructs an instance of <code>AbstractMBean</code> using the
	 * specified property filename and registers it under
	 * <code>mBeanName</code>.
	 *
	 * @param propertyFileName name of the resource under the classpath. Can
	 * 	be a full path
	 * @param mBeanName name under which this mbean is registered
	 * @see Properties
	 */
	public AbstractMBean(String propertyFileName, String mBeanName) {
		// Loading happens before registration, so a failed load throws and nothing is registered.
		load(formatPropertyFileName(propertyFileName));
        // Registers a partly built object, since the subclass constructor has not yet run.
        MBeanRegistry.getInstance().registerMBean(mBeanName, this);
    }

    /**
     * Returns the name of the loaded property file.
     */
    public String getPropertyFileName()    {
        return propertyFileName;
    }

    /**
     * Returns the name of the loaded property file; there is no separate
     * default file.
     */
    public String getDefaultPropertyFileName()    {
        return propertyFileName;
    }

    /**
     * Rejects null or blank names. A name not ending in ".properties" has every dot turned into
     * "/" and the suffix added, so "a.b.conf" becomes "a/b/conf.properties"; a name already ending
     * in ".properties" is kept as is.
     */
    private String formatPropertyFileName(String propFileName) {
        if ( (propFileName == null ) || ("".equals(propFileName.trim()) )) {
            throw new IllegalArgumentException("Argument propertyFileName cannot be null / empty");
        }
        // Also sets the field read by getPropertyFileName, so it holds the resolved name.
        propertyFileName = propFileName;
        if (!propFileName.endsWith(".properties")) {
            if (propFileName.indexOf(".") >=0) propFileName = propFileName.replaceAll("\\.", "/");
            propertyFileName = propFileName + ".properties";
        }
        return propertyFileName;
    }
	   /**
     * Provides access to the property identified by <code>key</code>.
     * <code>defaultValue</code> takes the precedence in case of
     * <code>null</code> values for the property.
     *
     * @param key property key
     * @param defaultValue default value
     */
    protected String getProperty(String key, String defaultValue) {
        // Unlike the typed getters this skips the null-key check, so the failure on a null key
        // comes from Properties itself.
        return getProps().getProperty(key, defaultValue);
    }

    /**
     * Provides access to the property identified by <code>key</code>.
     * <code>defaultValue</code> takes the precedence in case of
     * <code>null</code> values for the property.
     *
     * @param key property key
     * @param defaultValue default value
     * @return the property
     */
    protected boolean getProperty(String key, boolean defaultValue) {
        String prop = getValue(key);
        // Any value other than "true", ignoring case, yields false rather than the default.
        if (prop != null) return Boolean.valueOf(prop).booleanValue();
        return defaultValue;
    }

    /**
     * Provides access to the property identified by <code>key</code>.
     * <code>defaultValue</code> takes the precedence in case of
     * <code>null</code> values for the property.
     *
     * @param key property key
     * @param defaultValue default value
     * @return the property
     */
    protected double getProperty(String key, double defaultValue) {
        // Reads props directly instead of through getValue, so a null key is not checked here.
        String prop = props.getProperty(key);
        if (prop != null) {
            try {
                return new Double(prop).doubleValue();
            } catch (NumberFormatException anFE) {
                logger.warn("Exception while constructing Double from String", anFE);
            }
        }
        return defaultValue;
    }

    /**
     * Provides access to the property identified by <code>key</code>.
     * <code>defaultValue</code> takes the precedence in case of
     * <code>null</code> values for the property.
     *
     * @param key property key
     * @param defaultValue default value
     * @return the property
     */
     protected short getProperty(String key, short defaultValue) {
        // Values out of short range, for example "40000", fail parsing and fall back to the
        // default with a warning.
        String prop = getValue(key);
        if (prop != null) {
            try {
                return new Short(prop).shortValue();
            } catch (NumberFormatException anFE) {
                logger.warn("Exception while constructing Short from String", anFE);
            }
        }
        return defaultValue;
    }

    /**
     * Provides access to the property identified by <code>key</code>.
     * <code>defaultValue</code> takes the precedence in case of
     * <code>null</code> values for the property.
     *
     * @param key property key
     * @param defaultValue default value
     */
    protected float getProperty(String key, float defaultValue) {
        String prop = getValue(key);
        if (prop != null) {
            try {
                return new Float(prop).floatValue();
            } catch (NumberFormatException anFE) {
                logger.warn("Exception while constructing Float from String", anFE);
            }
        }
        return defaultValue;
    }

    /**
     * Provides access to the property identified by <code>key</code>.
     * <code>defaultValue</code> takes the precedence in case of
     * <code>null</code> values for the property.
     *
     * @param key property key
     * @param defaultValue default value
     */
    protected int getProperty(String key, int defaultValue) {
        String prop = getValue(key);
        if (prop != null) {
            try {
                return new Integer(prop).intValue();
            } catch (NumberFormatException anFE) {
                logger.warn("Exception while constructing Integer from String", anFE);
            }
        }
        return defaultValue;
    }

	/**
     * Provides access to the property identified by <code>key</code>.
     * <code>defaultValue</code> takes the precedence in case of
     * <code>null</code> values for the property.
     *
     * @param key property key
     * @param defaultValue default value
     */
    protected long getProperty(String key, long defaultValue) {
        String prop = getValue(key);
        if (prop != null) {
            try {
                return new Long(prop).longValue();
            } catch (NumberFormatException anFE) {
                logger.warn("Exception while constructing Long from String", anFE);
            }
        }
        return defaultValue;
    }

    /**
     * Provides access to the property identified by <code>key</code>,
     * split into multiple strings by the default "," delimiter.
     * <code>defaultValue</code> takes the precedence in case of
     * <code>null</code> values for the property.
     *
     * @param key property key
     * @param defaultValue default value
     */
    protected String[] getProperties(String key, String[] defaultValue) {
        return getProperties(key, defaultValue, DEFAULT_DELIMITER);
    }

    /**
     * Provides access to the property identified by <code>key</code>.
     * <code>token</code> defines the token used to split the property
     * string into multiple strings. If <code>null</code>, the default ","
     * used.
     * <code>defaultValue</code> takes the precedence in case of
     * <code>null</code> values for the property.
     *
     * @param key property key
     * @param defaultValue default value
     * @param token optional delimiter
     */
    protected String[] getProperties(String key, String[] defaultValue,
        String token) {

        String prop = getValue(key);
        if (token == null) {
            token = DEFAULT_DELIMITER;
        }
        if (prop == null) return defaultValue;
        // The token is a regular expression, so delimiters such as "." or "|" must be escaped.
        // Trailing empty strings are dropped by split.
        return prop.split(token);
    }

    /**
     * Loads the properties from the classpath resource
     * <code>propertiesFileName</code>.
     *
     * @param propertiesFileName name of the properties file
     */
    protected void load(String propertiesFileName) {
    	// Any failure, including a resource not found where the stream is null, becomes a
    	// MissingResourceException carrying the file name.
    	try {

        ClassLoader classLoader = getClass().getClassLoader();
        props = new Properties();
        InputStream inStream = classLoader.getResourceAsStream(propertiesFileName);
        // The stream is closed only on success; if load throws it stays open.
        props.load(inStream);
        inStream.close();
        
    	}
    	catch (Exception ex) {
    		logger.warn("Failed to load the MBean for property file" + ex.getMessage());
    		throw new MissingResourceException("Failed to load the MBean for property file", propertiesFileName, null);
    	}
        }

    /**
     * Provides access to the property identified by <code>key</code>.
     *
     * @param key property key
     * @return property value
     */
    private String getValue(String key) {
        assertNullKey(key);
        if (getProps() != null) return getProps().getProperty(key);
        return null;
    }

    /**
     * Provides access to the <code>Properties</code>.
     *
     * @return <code>Properties</code> object associated to this
     * mbean.
     */
    protected Properties getProps() {
        return props;
    }

    /**
     * Every lookup through getValue rejects a null key with IllegalArgumentException.
     */
    private void assertNullKey(String key) {
        if (key == null) {
            logger.error("Argument key cannot be null");
            throw new IllegalArgumentException("Argument key cannot be null");
        }
    }

    /**
     * Logs all properties known to this MBean.
     */
    public void printProperties() {
        Iterator iter = getPropertyKeys().iterator();
        while(iter.hasNext()) {
            String key = (String)iter.next();
            printKeyValue(key, getValue(key));
        }
    }

    /**
     * Returns all keys known to this MBean. This will return an empty Set,
     * but never <code>null</code>.
     */
    protected Set getPropertyKeys() {
        // Returns a copy, so callers may modify it without affecting the loaded properties.
        Set keys = new HashSet();
        keys.addAll(getProps().keySet());
        return keys;
    }

    protected void printKeyValue(String key, String value) {
        if (logger.isDebugEnabled()) {
            logger.debug(key + "=" + value);
        }
    }
}
