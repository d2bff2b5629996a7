package com.bt.platform.services.utils.mbean.config;

/**
 * Common view of property MBeans, exposing the file names they were built from and a way to dump
 * their properties.
 */
public interface PropertyDescriptorMBean {


    	/**
    	 * Prints properties found in the propFileName and defaultPropFile.
    	 *
    	 */
        public void printProperties();
        
    	/**
    	 *  Returns the name of the property file.
        * @return the name of the property file
    	 */
        public String getPropertyFileName();
        /**
         * Returns the name of the default property file.
         * @return the name of the default property file
         */
        public String getDefaultPropertyFileName();

}
