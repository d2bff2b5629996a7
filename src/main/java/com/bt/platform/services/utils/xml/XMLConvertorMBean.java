package com.bt.platform.services.utils.xml;

import com.bt.platform.services.utils.mbean.config.PropertyDescriptorMBean;

/**
 * This interface defines attributes exposed by the underlying Xml Marshalling/Unmarshalling subsystem
 */
public interface XMLConvertorMBean extends PropertyDescriptorMBean {

    /**
     * Returns the default strategy that has been configured to marshalling/unmarshalling
     * XML documents to/from Java instances.
     *
     * @return String strategy name example, "castor"
     */
    String getDefaultXMLConversionStrategy();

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
    String getXMLMarshallerStrategyImplClassName(String strategy);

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
    String getXMLUnMarshallerStrategyImplClassName(String strategy);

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
    String getMappingImplClassName(String strategy);
}
