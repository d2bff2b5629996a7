package com.bt.platform.services.utils.xml;

/**
 * This class serves as the singleton reference to the only mBean
 * associated with the XMLConvertor subsystem.
 */
public final class XMLConvertorMBeanRegistry {

    /**
     * Built eagerly during class initialization, so the property files are read the first time
     * this class is touched; the two names go to the XMLConvertorMBeanC constructor as primary and
     * secondary.
     */
    private static XMLConvertorMBean xmlConvertorMBean = new XMLConvertorMBeanC("xml.XMLConvertorMBean",
            "platform.xml.XMLConvertorMBean");
    /**
     * Declared after the mbean, but the constructor reads no static state, so initialization order
     * does not matter here.
     */
    private static XMLConvertorMBeanRegistry instance = new XMLConvertorMBeanRegistry();

    /**
     * private default constructor
     */
    private XMLConvertorMBeanRegistry() {
    }

    /**
     * Returns an instance of the singleton.
     *
     * @return XMLConvertorMBeanRegistry  the singleton instance
     */
    public static XMLConvertorMBeanRegistry getInstance() {
        return instance;
    }

    /**
      * Return an XMLConvertorMBeanC mbean
      *
      * @return XMLConvertorMBean  the mbean instance
      */
    public XMLConvertorMBean getMBean() {
        // Every caller gets the same mbean instance, so settings read through it are shared
        // process-wide.
        return xmlConvertorMBean;
    }
}
