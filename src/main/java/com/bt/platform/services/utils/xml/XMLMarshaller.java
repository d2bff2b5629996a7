package com.bt.platform.services.utils.xml;

import com.bt.platform.services.exceptions.MarshalException;

import java.io.Writer;
import java.net.URL;

import org.w3c.dom.Node;
import org.xml.sax.ContentHandler;

/**
 * Implementations are created through XMLServiceRegistry by class name, so each one needs a public
 * no-argument constructor.
 */
public interface XMLMarshaller {

  /**
   * Shared per-thread slot typed to this interface; nothing here fills or clears it, so whoever
   * sets it must also remove it when done, or it stays bound to pooled threads.
   */
  static ThreadLocal<XMLMarshaller> ctx = new ThreadLocal<>();

  /**
   * Marshall an Object of the class that has an XML mapping associated with
   * it to a String XML representation.
   *
   * @param object        the object that has an XML mapping for it.
   * @param jaxMapping
   *        the JAXMapping instance ,this is defined as the default mapping.
   * @returns     a String representing an XML string.
   * @throws MarshalException  if any error takes place in marshalling
   * @see         #setMarshalAsDocument(boolean)
   */
  String marshal(Object object,JAXMapping jaxMapping) throws MarshalException;

  /**
   * Marshall an Object of the class that has an XML mapping associated with
   * it to a String XML representation.
   *
   * @param object        the object that has an XML mapping for it.
   * @param mappingName
   *        the strategy mapping name identifying the JAXMapping.
   * @returns     a String representing an XML string.
   * @throws MarshalException  if any error takes place in marshalling
   * @see         #setMarshalAsDocument(boolean)
   */
  String marshal(Object object, String mappingName) throws MarshalException;

  /**
   * Marshall an Object of the class that has an XML mapping associated with
   * it to a String XML representation.
   *
   * @param object        the object that has an XML mapping for it.
   * @param mappingURL
   *        the URL that has the JAXMapping
   * @returns     a String representing an XML string.
   * @throws MarshalException  if any error takes place in marshalling
   * @see         #setMarshalAsDocument(boolean)
   */
  String marshal(Object object,URL mappingURL) throws MarshalException;
  /**
   * Marshall an Object of the class that has an XML mapping associated with
   * it to a String XML representation.
   *
   * @param object        the object that has an XML mapping for it.
   * @returns     a String representing an XML string.
   * @throws MarshalException  if any error takes place in marshalling
   * @see         #setMarshalAsDocument(boolean)
   */
  String marshal(Object object) throws MarshalException;


  /**
   * Marshall an Object of the class that has an XML mapping associated with
   * it to the Writer instance.
   *
   * @param object        the object that has an XML mapping for it.
   * @param writer
   *              the Writer instance to which XML document will be written.
   * @throws MarshalException  if any error takes place in marshalling
   * @see         #setMarshalAsDocument(boolean)
   */

  void marshal(Object object, Writer writer) throws MarshalException ;
  /**
   * Marshall an Object of the class that has an XML mapping associated with
   * it to the Writer instance.
   *
   * @param object        the object that has an XML mapping for it.
   * @param writer
   *              the Writer instance to which XML document will be written.
   * @param jaxMapping
   *        the JAXMapping instance
   * @throws MarshalException  if any error takes place in marshalling
   * @see         #setMarshalAsDocument(boolean)
   */
  void marshal(Object object, Writer writer,
                      JAXMapping jaxMapping)
    throws MarshalException;

  /**
   * Marshall an Object of the class that has an XML mapping associated with
   * it to the Writer instance.
   *
   * @param object        the object that has an XML mapping for it.
   * @param writer
   *              the Writer instance to which XML document will be written.
   * @param mappingName
   *        the strategy mapping name identifying the JAXMapping.
   * @throws MarshalException  if any error takes place in marshalling
   * @see         #setMarshalAsDocument(boolean)
   */
  void marshal(Object object, Writer writer,
                      String mappingName)
    throws MarshalException;


  /**
   * Marshall an Object of the class that has an XML mapping associated with
   * it to the Writer instance.
   *
   * @param object        the object that has an XML mapping for it.
   * @param writer
   *              the Writer instance to which XML document will be written.
   * @param mappingURL
   *        the URL of the jaxMapping file
   * @throws MarshalException  if any error takes place in marshalling
   * @see         #setMarshalAsDocument(boolean)
   */
  void marshal(Object object,Writer writer,URL mappingURL)
  throws MarshalException;
  /**
   * Marshall an Object of the class that has an XML mapping associated with
   * to the XML DOM Node.
   *
   * @param object        the object that has an XML mapping for it.
   * @param docNode
   *              the XML DOM Node to which XML document will be updated
   * @throws MarshalException  if any error takes place in marshalling
   * @see         #setMarshalAsDocument(boolean)
   */
  void marshal(Object object,Node docNode) throws MarshalException;

  /**
   * Marshall an Object of the class that has an XML mapping associated with
   * it to the ContentHandler instance.
   *
   * @param object        the object that has an XML mapping for it.
   * @param handler
   *              the ContentHandler instance
   * @param mapping
   *        the strategy mapping identifying the JAXMapping.
   * @throws MarshalException  if any error takes place in marshalling
   * @see         #setMarshalAsDocument(boolean)
   */
  void marshal(Object object, ContentHandler handler ,String mapping) throws MarshalException;
  /**
   * Sets the ClassLoader that will be used by the Castor internals for
   * instanciating all classes required.  If not specified, the ClassLoader
   * used will be the default one.
   *
   * @param loader The ClassLoader to set.
   */
  void setClassLoader( ClassLoader loader );
  /**
   *
   * Sets the type of XML document generated. <br/>
   * The document type can be either :   <br/>
   * <ul>
   *   <li>
   *     <b>XML Document</b> :
   *      the class is the root node
   *   </li>
   *   <li>
   *     <b>XML Fragment</b> :
   *      the node representing the object is the root of the XML document.
   *   </li>
   * </ul>
   *
   * @param set           Whether to marshal a Java object as an XML document
   *                      or a XML fragment.
   */
  void        setMarshalAsDocument( boolean set );
  /**
   * Sets whether or not the marshalling framework should automatically
   * add Castor required attributes or not. If true, the prefix for the
   * auto-generated attributes will be removed.
   *
   * @param suppress True if no Castor-specific attributes should
   * be automatically generated.
   */
  void setSuppressNameSpace( boolean suppress );
}
