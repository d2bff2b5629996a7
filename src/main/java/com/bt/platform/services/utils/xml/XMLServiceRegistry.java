package com.bt.platform.services.utils.xml;

import com.bt.platform.domain.exceptions.MalformedCodebaseException;
import com.bt.platform.domain.exceptions.ResourceBundleConfigurationException;
import com.bt.platform.domain.exceptions.ResourceNotFoundException;
import com.bt.platform.services.Registry;

/**
 * This class serves as the singleton for all XML marshalling instances.<br>
 */
 public class XMLServiceRegistry  implements Registry
{

    /**
     * the registry singleton
     */
    private static XMLServiceRegistry instance = new XMLServiceRegistry();
    /**
     * The XMLConvertorMBean
     */
    private static XMLConvertorMBean xmlConvertorMBean;
    /**
     * Runs after instance is created, because static initializers run in text order; the
     * constructor reads nothing, so this is harmless.
     */
    static
    {
        // Getting the mbean here loads XMLConvertorMBeanRegistry, which reads its property files;
        // a failure there makes this class fail to initialize.
        xmlConvertorMBean =
                  XMLConvertorMBeanRegistry.getInstance().getMBean();
    }

    /**
     * protected constructor
     */
    protected XMLServiceRegistry() {
    }

    /**
    * Returns an instance of the singleton.
    */
    public static XMLServiceRegistry getInstance() {
        // Any subclass made through the protected constructor is not returned here; this is always
        // the base instance.
        return instance;
    }

  /**
   * This method provides a generic means by which the assigned XMLMarshaller
   * instance can be requested and returned from the Webtrack XMLConvertor
   * subsystem, It's important to note that this method DOES NOT indicate
   * whether or not it returns a new instance of the XMLMarshaller.  Assumptions
   * around this fact are not guarateed.
   *
   * @return XMLMarshaller The XMLMarshaller instance provided by the underlying
   * XMLConvertor subsystem.
   * @exception MalformedCodebaseException Configuration exception. This
   * Exception indicates that something in the configuration or code provided
   * is not valid or has not been supplied.
   * @exception ResourceNotFoundException if the requested class could not be
   * found that implements the specified XMLMarshaller strategy.
   */
    public XMLMarshaller getXMLMarshaller()
    {
        // The default strategy name is resolved on every call, so a changed configuration takes
        // effect without a restart if the mbean rereads it.
        return getXMLMarshaller( xmlConvertorMBean.getDefaultXMLConversionStrategy() );
    }

  /**
   * This method provides a generic means by which the assigned XMLMarshaller
   * instance can be requested and returned from the Webtrack XMLConvertor
   * subsystem, It's important to note that this method DOES NOT indicate
   * whether or not it returns a new instance of the XMLMarshaller.  Assumptions
   * around this fact are not guarateed.
   *
   * @param xmlMarshallerStrategy the name of the strategy instance to retrieve.
   *
   * @return XMLMarshaller The XMLMarshaller instance provided by the underlying
   * XMLConvertor subsystem.
   *
   * @exception MalformedCodebaseException Configuration exception. This
   * Exception indicates that something in the configuration or code provided
   * is not valid or has not been supplied.
   * @exception ResourceNotFoundException if the requested class could not be
   * found that implements the specified XMLMarshaller strategy.
   */
    public XMLMarshaller getXMLMarshaller( String xmlMarshallerStrategy )
    {
        // Fall back to the default strategy when none is given
        String xmlMarshallerClassName = null;
        // Only null falls back to the default; an empty string is used as is and looks up
        // "xml.strategy.marshaller.".
        String xmlMarshallerStrategyName = (
                xmlMarshallerStrategy == null ?
                xmlConvertorMBean.getDefaultXMLConversionStrategy() : xmlMarshallerStrategy);

        try
        {
            xmlMarshallerClassName = xmlConvertorMBean.getXMLMarshallerStrategyImplClassName( xmlMarshallerStrategyName );
            // A missing class name becomes a configuration exception. It is thrown inside the try
            // but is not one of the caught types, so it reaches the caller unchanged.
            if ( xmlMarshallerClassName == null ) {
                throw new ResourceBundleConfigurationException(
                        "sys.entity.xmlmarshaller.config",
                        new Object[] { null },
                        "A xml marshaller class has not been defined for the " +
                        "strategy " + xmlMarshallerStrategyName);
            }

            // Each call loads the class and builds a new instance through the no-argument
            // constructor, using the class loader of this class. Exceptions thrown by that
            // constructor pass through unwrapped.
            return (XMLMarshaller)Class.forName(xmlMarshallerClassName).newInstance();
        }
        catch (java.lang.ClassNotFoundException cnfe)
        {
            // The class name is known here, because a ClassNotFoundException can only come after
            // the lookup returned a non-null name.
            throw new ResourceNotFoundException( cnfe, "sys.service.classnotfound",
              new Object[] { xmlMarshallerClassName },
              "The class " + xmlMarshallerClassName + " could not be loaded.");
        }
        catch (java.lang.IllegalAccessException iae)
        {
            // Raised when the class or its no-argument constructor cannot be reached from here,
            // for example when it is not public.
            throw new MalformedCodebaseException(iae,
            "sys.runtime.illegalaccess",
            new Object[] { "newInstance", xmlMarshallerClassName },
            "Insufficient priviliges to invoke method newInstance of " +
            "class " + xmlMarshallerClassName);
        }
        catch (java.lang.InstantiationException ie)
        {
            // Raised for abstract classes, interfaces, or classes that have no no-argument
            // constructor.
            throw new MalformedCodebaseException(ie,
                "sys.runtime.illegalinstantiation",
                new Object[] { xmlMarshallerClassName },
                "Failed to instantiate the class " +
                xmlMarshallerClassName );
        }
    }

  /**
   * This method provides a generic means by which the assigned XMLUnmarshaller
   * instance can be requested and returned from the Webtrack XMLConvertor
   * subsystem, It's important to note that this method DOES NOT indicate
   * whether or not it returns a new instance of the XMLUnmarshaller.  Assumptions
   * around this fact are not guarateed.
   *
   * @return XMLUnmarshaller The XMLUnmarshaller instance provided by the underlying
   * XMLConvertor subsystem.
   *
   * @exception MalformedCodebaseException Configuration exception. This
   * Exception indicates that something in the configuration or code provided
   * is not valid or has not been supplied.
   * @exception ResourceNotFoundException if the requested class could not be
   * found that implements the specified XMLUnmarshaller strategy.
   */
    public XMLUnmarshaller getXMLUnmarshaller()
    {
        // Resolves the default strategy separately from the marshaller call, so marshaller and
        // unmarshaller only match if both keys exist for that name.
        return getXMLUnmarshaller( xmlConvertorMBean.getDefaultXMLConversionStrategy() );
    }

  /**
   * This method provides a generic means by which the assigned XMLUnmarshaller
   * instance can be requested and returned from the Webtrack XMLConvertor
   * subsystem, It's important to note that this method DOES NOT indicate
   * whether or not it returns a new instance of the XMLUnmarshaller.  Assumptions
   * around this fact are not guarateed.
   *
   * @param xmlUnmarshallerStrategy the name of the strategy instance to retrieve.
   *
   * @return XMLUnmarshaller The XMLUnmarshaller instance provided by the underlying
   * XMLConvertor subsystem.
   * @exception MalformedCodebaseException Configuration exception. This
   * Exception indicates that something in the configuration or code provided
   * is not valid or has not been supplied.
   * @exception ResourceNotFoundException if the requested class could not be
   * found that implements the specified XMLUnmarshaller strategy.
   */
    public XMLUnmarshaller getXMLUnmarshaller( String xmlUnmarshallerStrategy)
    {
        // Fall back to the default strategy when none is given
        String xmlUnmarshallerClassName = null;
        // Only null falls back to the default strategy; an empty or unknown name goes straight to
        // the lookup.
        String xmlUnmarshallerStrategyName = (xmlUnmarshallerStrategy == null ?
                xmlConvertorMBean.getDefaultXMLConversionStrategy() : xmlUnmarshallerStrategy);

        try
        {
            xmlUnmarshallerClassName = xmlConvertorMBean.getXMLUnMarshallerStrategyImplClassName(
                                                     xmlUnmarshallerStrategyName );
            // Reuses the marshaller configuration message key, so both errors share the same
            // resource text.
            if (xmlUnmarshallerClassName == null) {
                throw new ResourceBundleConfigurationException(
                        "sys.entity.xmlmarshaller.config",
                        new Object[] { null },
                        "A xml Unmarshaller class has not been defined for the "
                        + "strategy " + xmlUnmarshallerStrategyName);
            }

            // A new instance is created on every call; a configured class that does not implement
            // XMLUnmarshaller fails here with a ClassCastException, which is not wrapped.
            return (XMLUnmarshaller)Class.forName(xmlUnmarshallerClassName).newInstance();
        } catch (java.lang.ClassNotFoundException e)
        {
            // Same error mapping as the marshaller lookup, with the class name included for
            // diagnosis.
            throw new ResourceNotFoundException( e, "sys.service.classnotfound",
              new Object[] { xmlUnmarshallerClassName },
              "The class " + xmlUnmarshallerClassName + " could not be loaded.");
        } catch (java.lang.IllegalAccessException iae)
        {
            // The arguments are the method name and the class name, which fill the resource
            // message.
            throw new MalformedCodebaseException(iae,
            "sys.runtime.illegalaccess",
            new Object[] { "newInstance", xmlUnmarshallerClassName },
            "Insufficient priviliges to invoke method newInstance of " +
            "class " + xmlUnmarshallerClassName);
        } catch (java.lang.InstantiationException e) {
            // Covers abstract classes and classes without a usable no-argument constructor.
            throw new MalformedCodebaseException(
                e,
                "sys.runtime.illegalinstantiation",
                new Object[] { xmlUnmarshallerClassName },
                "Failed to instantiate the class " +
                xmlUnmarshallerClassName );
        }
    }

  /**
   * This method provides a generic means by which the assigned JAXMapping
   * instance can be requested and returned from the Webtrack XMLConvertor
   * subsystem, It's important to note that this method DOES NOT indicate
   * whether or not it returns a new instance of JAXMapping.  Assumptions
   * around this fact are not guarateed.
   *
   * @return JAXMapping The JAXMapping instance provided by the underlying
   * XMLConvertor subsystem.
   * @exception MalformedCodebaseException Configuration exception. This
   * Exception indicates that something in the configuration or code provided
   * is not valid or has not been supplied.
   * @exception ResourceNotFoundException if the requested class could not be
   * found that implements the specified JAXMapping strategy.
   */
    public JAXMapping newMapping()
    {
        // Resolves the default strategy on each call, the same as the marshaller and unmarshaller
        // lookups.
        return newMapping( xmlConvertorMBean.getDefaultXMLConversionStrategy() );
    }

  /**
   * This method provides a generic means by which the assigned JAXMapping
   * instance can be requested and returned from the Webtrack XMLConvertor
   * subsystem, It's important to note that this method DOES NOT indicate
   * whether or not it returns a new instance of the JAXMapping.  Assumptions
   * around this fact are not guarateed.
   * @param strategy the name of the strategy instance to retrieve.
   *
   * @return JAXMapping The JAXMapping instance provided by the underlying
   * XMLConvertor subsystem.
   * @exception MalformedCodebaseException Configuration exception. This
   * Exception indicates that something in the configuration or code provided
   * is not valid or has not been supplied.
   * @exception ResourceNotFoundException if the requested class could not be
   * found that implements the specified JAXMapping strategy.
   */
    public JAXMapping newMapping( String strategy)
    {
        // Fall back to the default strategy when none is given
        String mappingClassName = null;
        // Only null falls back to the default strategy name.
        String strategyName = (strategy == null ?
                xmlConvertorMBean.getDefaultXMLConversionStrategy() : strategy);

        try
        {
            mappingClassName = xmlConvertorMBean.getMappingImplClassName( strategyName  );
            // A missing mapping class is a configuration error with its own message key, separate
            // from the marshaller key.
            if (mappingClassName == null) {
                throw new ResourceBundleConfigurationException(
                    "sys.entity.xmlmapping.config",
                    new Object[] { null },
                    "A xml mapping class has not been defined for the "
                    + "strategy " + strategyName);
            }

            // A new JAXMapping is created per call, so callers that want to reuse a mapping must
            // keep the instance themselves.
            return (JAXMapping)Class.forName(mappingClassName).newInstance();
        } catch (java.lang.ClassNotFoundException e)
        {
            // The class name comes from configuration, so this failure means the configured class
            // is not on this class's class path.
            throw new ResourceNotFoundException( e, "sys.service.classnotfound",
              new Object[] { mappingClassName },
              "The class " + mappingClassName + " could not be loaded.");
        } catch (java.lang.IllegalAccessException iae)
        {
            // Raised when the mapping class or its constructor cannot be reached from this
            // package.
            throw new MalformedCodebaseException(iae,
            "sys.runtime.illegalaccess",
            new Object[] { "newInstance", mappingClassName },
            "Insufficient priviliges to invoke method newInstance of " +
            "class " + mappingClassName);
        } catch (java.lang.InstantiationException e) {
            // Raised when the configured mapping type cannot be instantiated, such as an interface
            // or abstract class.
            throw new MalformedCodebaseException(
                e,
                "sys.runtime.illegalinstantiation",
                new Object[] { mappingClassName },
                "Failed to instantiate the class " +
                mappingClassName );
        }
    }
}
