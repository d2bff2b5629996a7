package com.bt.platform.services.utils.xml;

import com.bt.platform.services.exceptions.MarshalException;

import java.io.Reader;
import java.net.URL;

import org.w3c.dom.Node;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.Locator;

/**
 * Implementations come from XMLServiceRegistry by class name, so each needs a public no-argument
 * constructor.
 */
public interface XMLUnmarshaller {
    /**
     * <code>ctx</code> holds the unmarshaller bound to the current Thread.
     */
    public static ThreadLocal<XMLUnmarshaller> ctx = new ThreadLocal<XMLUnmarshaller>();
    /**
    * Unmarshalls the given object to a an Object
    *
    * @param xmlObject      String  xml Strings to be unmarshalled
    * @param jaxMapping JAXMapping JAXMapping instance
    * @throws MarshalException  in case of an error
    */
    Object unmarshal(String xmlObject, JAXMapping jaxMapping)
       throws MarshalException;
    /**
    * Unmarshalls the given object to a an Object
    *
    * @param xmlObject      String  xml Strings to be unmarshalled
    * @param strategyName   String  Statergy Name identifying the JaxMapping instance
    * @throws MarshalException  In Case of an eroor
    */
    Object unmarshal(String xmlObject, String strategyName)
      throws MarshalException;
    /**
    * Unmarshalls the given object to a an Object
    *
    * @param xmlObject      String  xml Strings to be unmarshalled
    * @param mappingURL   URL  URL of the JaxMapping file
    * @throws MarshalException  In Case of an eroor
    */
    Object unmarshal(String xmlObject, URL mappingURL)
      throws MarshalException;

    /**
    * Unmarshalls the given xml String to an instance of the given class
    *
    * @param xmlObject      String  xml Strings to be unmarshalled
    * @param classz         Class   the class to unmarshal to
    * @throws MarshalException  In Case of an eroor
    */
    Object unmarshal(String xmlObject, Class classz)
      throws MarshalException;

    /**
    * Unmarshalls the given XML format to a JAVA object
    *
    * @param xmlReader      Reader Instance from which stream of xml file will
    * be read
    * @param jaxMapping JAXMapping JAXMapping Instance
    * @return Object        Object unmarshalled from the xml file
    * @throws MarshalException  In Case of an eroor
    */
    Object unmarshal(Reader xmlReader, JAXMapping jaxMapping)
       throws MarshalException;

  /**
    * Unmarshals the given XML format to a JAVA object
    *
    * @param xmlReader      Reader Instance from which stream of xml file will
    * be read
    * @param strategyName      String  Statergy Name identifying the JaxMapping instance
    * @return Object        Object unmarshalled from the xml file
    * @throws MarshalException  In Case of an eroor
    */
    Object unmarshal(Reader xmlReader, String strategyName)
      throws MarshalException;
    /**
    * Unmarshals the given XML format to a JAVA object
    *
    * @param xmlReader      Reader Instance from which stream of xml file will
    * be read
    * @param mappingURL   URL  URl of JAXMappings
    * @return Object        Object unmarshalled from the xml file
    * @throws MarshalException  In Case of an eroor
    */
    Object unmarshal(Reader xmlReader, URL mappingURL)
      throws MarshalException;

/**
    * Unmarshals the given XML format to a JAVA object
    *
    * @param xmlReader      Reader Instance from which stream of xml file will
    * be read
    * @return Object        Object unmarshalled from the xml file
    * @throws MarshalException  In Case of an eroor
    */
    Object unmarshal(Reader xmlReader, Class classz)
      throws MarshalException;

 /**
   * Unmarshalls the given XML docNode to a JAVA object
   *
   * @param docNode  XML document to be parsed.
   * @param mappingURL   URL  URL of JAXMappings
   * @return Object        Object unmarshalled from the xml file
   * @throws MarshalException  in case of an error
   */
   Object unmarshal(Node docNode, URL mappingURL)
            throws MarshalException ;
/**
   * Unmarshalls the given XML docNode to a JAVA object
   *
   * @param docNode  XML document to be parsed.
   * @param jaxMapping JAXMapping  JAXMapping Instance
   * @return Object        Object unmarshalled from the xml file
   * @throws MarshalException  in case of an error
   */
   Object unmarshal(Node docNode, JAXMapping jaxMapping)
            throws MarshalException ;
  /**
   * Unmarshalls the given XML docNode to a JAVA object
   *
   * @param docNode  XML document to be parsed.
   * @param strategyName String  Statergy Name identifying the JaxMapping instance
   * @return Object        Object unmarshalled from the xml file
   * @throws MarshalException  in case of an error
   */
   Object unmarshal(Node docNode, String strategyName)
            throws MarshalException ;

/**
   * Unmarshalls the given XML docNode to a JAVA object
   *
   * @param docNode  XML document to be parsed.
   * @return Object        Object unmarshalled from the xml file
   * @throws MarshalException  in case of an error
   */
   Object unmarshal(Node docNode, Class classz)
            throws MarshalException ;
  /**
   * Sets the ClassLoader that will be used by the Castor internals for
   * instanciating all classes required.  If not specified, the ClassLoader
   * used will be the default one.
   *
   * @param loader The ClassLoader to set.
   */
  void setClassLoader( ClassLoader loader );

  /**
   * Sets an {@link EntityResolver} instance to use for unmarshaling. This
   * is used for resolving entity references contained within an the XML
   * document
   *
   * @param resolver The resolver to use for resolving XML entity
   * references in an XML document.
   */
  void setEntityResolver( EntityResolver resolver );

  /**
   *
   * After calling this method, any extra attributes found when unmarshaling
   * an XML document will silently be ignored (by default, extra attributes
   * will cause a SAXException to be thrown, furthor processing will be
   * halted, and no object will be returned).
   *
   * @param ignore by default, <b>false</b>.
   */
  void setIgnoreExtraAttributes(boolean ignore);

  /**
   * After calling this method, any extra child element nodes found when
   * unmarshaling an XML document will silently be ignored (by default,
   * extra elements will cause a SAXException to be thrown, furthor processing
   * will be halted, and no object will be returned).
   *
   * @param   ignore By default, <b>false</b>.
   */
  void setIgnoreExtraElements( boolean ignore );


     /**
 	 * Toggles whitespace preservation.  If the given true
 	 * (the default is false), then text content for an
 	 * element will include all whitespace characters.
 	 * In other words, the value will not be trimmed before
 	 * being unmarshalled.
 	 *
 	 * @param doesPreserve false, to trim whitespace before unmarshalling.
 	 */
  void setWhitespacePreserve(boolean doesPreserve);

  /**
  * Get the configured content handler for this unmarshaller
  */
  ContentHandler  getContentHandler() ;


  /**
   * Get the current document locator
   */

  Locator getCurrentDocumentLocator();

}
