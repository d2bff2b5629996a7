package com.bt.platform.services.transport.http.config;

import com.bt.platform.services.utils.mbean.config.AbstractPropertyDescriptorMBean;

/**
 * HTTPs config mbean
 *
 */
public class HttpsConfigMBean extends AbstractPropertyDescriptorMBean {

    /**
     * Constructs the <code>HttpsConfigMBean</code>
     * @param propertyFileName
     * @param defaultPropertyFileName
     */
    public HttpsConfigMBean(String propertyFileName,
            String defaultPropertyFileName) {
        // The caller supplies both file names, so several HTTPS configurations can exist side by
        // side.
        super(propertyFileName, defaultPropertyFileName);
    }
    
    /**
     * @return the keystore location
     */
    public String getKeyStoreLocation() {
        // The store locations and passwords return null when unset, and callers must handle null.
        return this.getProperty("KeyStoreUrl", null);
    }
    
    /**
     * @return the truststore location
     */
    public String getTrustStoreLocation() {
        return this.getProperty("TrustStoreUrl", null);
    }
    
    /**
     * @return the keystore password
     */
    public String getKeyStorePassword() {
        return this.getProperty("KeyStorePassword", null);
    }
    
    /**
     * @return the trustStore password
     */
    public String getTrustStorePassword() {
        return this.getProperty("TrustStorePassword", null);
    }
    
    /**
     * @return if JVM keystore/truststore
     * should be used for SSL
     */
    public boolean isUseSystemDefaultTrustManager() {
        // Defaults to true, so the JVM key and trust stores are used unless this is turned off.
        return this.getProperty("UseSystemDefaultTrustManager", true);
    }
    
    /**
     * @return if a customized SSLSocketFactory
     * should be used to create a customized sslsocket
     */
    public boolean isUseCustomSSLSocketFactory() {
        // Defaults to false.
        return this.getProperty("UseCustomSSLSocketFactory", false);
    }

}
