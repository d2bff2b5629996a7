package com.bt.platform.services.utils.xml;

import com.bt.platform.services.utils.mbean.config.AbstractPropertyDescriptorMBean;

/**
 * This class is used to get the various MBean attributes from the underlying
 * property files.
 */
class XMLConvertorMBeanC extends AbstractPropertyDescriptorMBean
         implements XMLConvertorMBean {

    /**
     * The namespace in the property file that identifies the xml settings
     */
    private static final String namespace = "xml.strategy";

       /**
     * Creates a XMLConvertorMBeanC
     *
     * @param propertyFileName1  the primary property file name
     * @param propertyFileName2  the secondary property file name
     */
    XMLConvertorMBeanC(String propertyFileName1,
                                String propertyFileName2) {
        // Both files are handed to the base class as given; which one wins when a key appears in
        // both is decided there.
        super(propertyFileName1, propertyFileName2);
    }

    /**
     * Creates a XMLConvertorMBeanC
     *
     * @param propertyFileName1  the primary property file name
     * @param propertyFileName2  the secondary property file name
     * @param l classloader to loading the property files
     */
    XMLConvertorMBeanC(String propertyFileName1,
                                String propertyFileName2, ClassLoader l) {
        // The class loader is only passed on, for locating the property files rather than the
        // default loader.
        super(propertyFileName1, propertyFileName2, l);
    }


    /**
     * Returns the default strategy that has been configured to marshalling/unmarshalling
     * XML documents to/from Java instances.
     *
     * @return String strategy name example, "castor"
     */
    public String getDefaultXMLConversionStrategy() {
        // The key is the bare namespace "xml.strategy"; when it is absent the default strategy
        // name is "castor".
        return getProperty(namespace, "castor");
    }

    /**
     * Returns the fully qualified class name that has been configured to the marshalling
     * strategy specified by the <code>strategy</code>. This method will return NULL if the
     * class name has not been configured.
     *
     * @param strategy name of the strategy to retrieve the implementation class
     *
     * @return String Fully qualified class name of the implementation class or
     *  null if the class is not defined for the specified strategy.
     */
    public String getXMLMarshallerStrategyImplClassName(String strategy) {
        // Keys are built as namespace, role and strategy, so strategy "castor" reads
        // "xml.strategy.marshaller.castor"; a null strategy is concatenated as the text "null".
        return getProperty(namespace + ".marshaller." + strategy, null);
    }

    /**
     * Returns the fully qualified class name that has been configured to the Unmarshalling
     * strategy specified by the <code>strategy</code>. This method will return NULL if the
     * class name has not been configured.
     *
     * @param strategy name of the strategy to retrieve the implementation class
     *
     * @return String Fully qualified class name of the implementation class or
     *  null if the class is not defined for the specified strategy.
     */
    public String getXMLUnMarshallerStrategyImplClassName(String strategy) {
        // Same key scheme with the "unmarshaller" role, e.g. "xml.strategy.unmarshaller.castor";
        // null means nothing is configured for that strategy.
        return getProperty(namespace + ".unmarshaller." + strategy, null);
    }

    /**
     * Returns the fully qualified class name that has been configured to the Mapping file class name
     * strategy specified by the <code>strategy</code>. This method will return NULL if the
     * class name has not been configured.
     *
     * @param strategy name of the strategy to retrieve the implementation class
     *
     * @return String Fully qualified class name of the implementation class or
     *  null if the class is not defined for the specified strategy.
     */
    public String getMappingImplClassName(String strategy) {
        // Same key scheme with the "mapping" role, e.g. "xml.strategy.mapping.castor"; callers
        // treat null as a configuration error.
        return getProperty(namespace + ".mapping." + strategy, null);
    }
}
