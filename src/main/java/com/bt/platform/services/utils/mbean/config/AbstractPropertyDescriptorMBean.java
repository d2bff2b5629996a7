package com.bt.platform.services.utils.mbean.config;

import com.bt.platform.utils.logger.Logger;
import com.bt.platform.utils.utilities.StringUtils;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Reads properties from a primary bundle with an optional default bundle as fallback; a key in the
 * primary bundle wins.
 */
public abstract class AbstractPropertyDescriptorMBean 
	implements PropertyDescriptorMBean{

	protected ResourceBundle resourceBundle; 
	protected ResourceBundle defaultResourceBundle; 
	protected String propertyFileName;
	protected String defaultPropertyFileName;
	private static Logger logger = Logger.getLogger(AbstractPropertyDescriptorMBean.class);
	public static final String DEFAULT_DELIMITER = ",";

	
	public String getPropertyFileName() {
		return propertyFileName;
	}


	public String getDefaultPropertyFileName() {
		return defaultPropertyFileName;
	}

	protected AbstractPropertyDescriptorMBean(String propertyFileName){
		// Uses the context class loader of the constructing thread, not this class's loader.
		this(propertyFileName, Thread.currentThread().getContextClassLoader());
	}

	protected AbstractPropertyDescriptorMBean(String propertyFileName, ClassLoader classLoader){
		this(propertyFileName, null, classLoader);
	}

	protected AbstractPropertyDescriptorMBean(String propertyFileName, String defaultPropertyFileName){
		this(propertyFileName, defaultPropertyFileName, Thread.currentThread().getContextClassLoader());
	}
	
	protected AbstractPropertyDescriptorMBean(String propertyFileName, String defaultPropertyFileName, ClassLoader classLoader){

		setPropertyFileName(propertyFileName);
		// Ends true only when the primary bundle is missing and no default bundle was loaded; a
		// default that loads clears it even if the primary is missing.
		boolean isPropertyFileMissing = false;
        try {
    		resourceBundle = ResourceBundle.getBundle(formatPropertyFileName(propertyFileName), Locale.getDefault(), classLoader);
        }
        catch (MissingResourceException e){
        	isPropertyFileMissing = true;
    		logger.warn("Could not locate the PropertyFile: " + propertyFileName);
        }
        // A null or empty default name skips the fallback entirely.
        if (!StringUtils.isEmpty(defaultPropertyFileName)) {
	        setDefaultPropertyFileName(defaultPropertyFileName);
	        try {
	    		defaultResourceBundle = ResourceBundle.getBundle(formatPropertyFileName(defaultPropertyFileName), Locale.getDefault(), classLoader);
	    		isPropertyFileMissing = false;
	        }
	        catch (MissingResourceException e){
	        	defaultResourceBundle = null;
	    		logger.warn("Could not locate the Default PropertyFile: "+ defaultPropertyFileName);
	        }
        }

        if (isPropertyFileMissing) {
    		logger.error("The property files "+ propertyFileName +" or "+ defaultPropertyFileName +" are not available to be loaded");
            // The third argument is the key reported by MissingResourceException.getKey.
            throw new MissingResourceException("The property files "+ propertyFileName +" or "+ defaultPropertyFileName +" are not available to be loaded", propertyFileName, "sys.service.propertyfilenotfound");
        }
		
	}

	private void setDefaultPropertyFileName(String defaultPropertyFileName) {
		this.defaultPropertyFileName = defaultPropertyFileName;
	}


	private void setPropertyFileName(String propertyFileName){
		if (StringUtils.isEmpty(propertyFileName)) {
			logger.error("Argument propertyFileName cannot be null / empty");
			throw new IllegalArgumentException("Argument propertyFileName cannot be null / empty");			
		}
		this.propertyFileName = propertyFileName;
	}
	
	/**
	 * Turns a file name into a bundle base name: drops the ".properties" suffix and replaces "/"
	 * with ".", so "a/b/conf.properties" becomes "a.b.conf".
	 */
	private String formatPropertyFileName(String propFileName){

		String propertyFileName = null;
		if (StringUtils.isEmpty(propFileName)) {
			logger.error("Argument propertyFileName cannot be null / empty");
			throw new IllegalArgumentException("Argument propertyFileName cannot be null / empty");			
		}
		propertyFileName = propFileName; 
		if (propFileName.endsWith(".properties")) {
			// Cuts at the last dot, which is the one in ".properties".
			propertyFileName = propFileName.substring(0, propFileName.lastIndexOf("."));
		}
		if (propertyFileName.indexOf("/") >=0) {
			propertyFileName = propertyFileName.replaceAll("/", ".");
		}
		return propertyFileName;
	}

    /**
     * Returns all keys known to this MBean. This will return an empty Set,
     * but never <code>null</code>.
     */
    protected final Set<String> getPropertyKeys() {
        Set<String> keys = new HashSet<String>();
        if (resourceBundle != null) keys.addAll(getKeys(resourceBundle));
        // Default keys are merged in; a key in both bundles appears once.
        if (assertNonNullDefaultResourceBundle()) keys.addAll(getKeys(defaultResourceBundle));
        return keys;
    }

    /**
     * Returns the values of all keys known to this MBean, a key in both bundles counted once.
     */
    protected String[] getPropertyValues() {
        Set<String> keys = getPropertyKeys();
        String[] values = new String[keys.size()];
        int i = 0;
        for (String key : keys) values[i++] = getValue(key);
        return values;
    }

    protected final Set<String> getKeys(ResourceBundle bundle) {
    	// Returns null, not an empty set, for a null bundle.
    	if (bundle == null) return null;
        Set<String> keys = new HashSet<String>();
        Enumeration<String> resourceKeys = bundle.getKeys();
        while ( resourceKeys.hasMoreElements()) {
        	keys.add(resourceKeys.nextElement());
        }
        return keys;
    }

    public void printProperties() {
        Iterator<String> iter = getPropertyKeys().iterator();
        while(iter.hasNext()) {
            String key = iter.next();
            printKeyValue(key, getValue(key));
        }
    }

    protected void printKeyValue(String key, String value) {
    	// Writes to standard output on every call, besides the debug log.
    	System.out.println(key+"="+value);
        logger.debug(key + "=" + value);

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
    	String prop = getValue(key); 
        return (prop == null) ? defaultValue : prop;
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
        if (prop == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(prop);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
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
        if (prop == null) {
            return defaultValue;
        }
        try {
            return Float.parseFloat(prop);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
    /**
     * Provides access to the property identified by <code>key</code>.
     * <code>defaultValue</code> takes the precedence in case of
     * <code>null</code> values for the property.
     *
     * @param key property key
     * @param defaultValue default value
     */
    protected double getProperty(String key, double defaultValue) {
        String prop = getValue(key);
        if (prop == null) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(prop);
        } catch (NumberFormatException e) {
            // Unlike the other numeric getters, an unparsable value throws instead of returning
            // the default.
            throw e;
        }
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
        if (prop == null) {
            return defaultValue;
        }
        return Boolean.valueOf(prop);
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
        return prop.split(token);
    }



    private void assertNullKey(String key) {
        if (key == null) {
            logger.error("Argument key cannot be null");
            throw new IllegalArgumentException("Argument key cannot be null");
        }
    }

    private boolean assertNonNullDefaultResourceBundle(){
    	return defaultResourceBundle != null;
    }
    
    /**
     * Returns null when the key is absent from every available bundle. With no primary bundle the
     * default bundle is used directly; the constructor ensures at least one bundle exists.
     */
    private String getValue(String key) {
        assertNullKey(key);
        if (resourceBundle != null) {
        	try {
        		return resourceBundle.getString(key);
        	}
        	catch (MissingResourceException e) {
        		if (assertNonNullDefaultResourceBundle()) {
        			try {
        				return defaultResourceBundle.getString(key);
        			}
        			catch (MissingResourceException e2) {
        				e2.printStackTrace();
                		return null;
        			}
        		}
        		else {
            		return null;        			
        		}
        	}
        }
        else {
			try {
				return defaultResourceBundle.getString(key);
			}
			catch (MissingResourceException e2) {
				e2.printStackTrace();
	    		return null;
			}
        }
    }

}
