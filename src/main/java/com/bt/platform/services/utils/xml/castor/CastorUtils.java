package com.bt.platform.services.utils.xml.castor;

import com.bt.platform.services.exceptions.MarshalException;
import com.bt.platform.services.system.configurationloader.DomainXMLMappingManager;
import com.bt.platform.services.utils.xml.JAXMapping;
import com.bt.platform.services.utils.xml.XMLMarshaller;
import com.bt.platform.services.utils.xml.XMLServiceRegistry;
import com.bt.platform.services.utils.xml.XMLUnmarshaller;
import com.bt.platform.utils.logger.Logger;

import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

import org.w3c.dom.Node;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;

/**
*  This class contains only statics methods for marshaling 
*  and unmarshaling operations.
*/

public final class CastorUtils {

    private static Logger logger = Logger.getLogger(CastorUtils.class);

    /**
     *  constructor
     */
    private CastorUtils() {
        super();
    }

    /**
     * Serilalizes a non-abstract object instance to a string, using the mapping file.
	 */
	public static String marshal(Object object, String mappingFilePath) throws MarshalException {
	    StringWriter writer = new StringWriter();
	    XMLMarshaller marshaller = XMLServiceRegistry.getInstance().getXMLMarshaller();
	    // Sets flags on the marshaller taken from the registry; whether those flags carry over to
	    // other callers depends on whether the registry returns a shared instance.
	    marshaller.setMarshalAsDocument(true);
	    marshaller.marshal(object, writer, mappingFilePath);
	    // getBuffer avoids a second copy through the writer; the result equals writer.toString().
	    return writer.getBuffer().toString();
	}

	public static void marshal(Object object, String mappingFilePath, ContentHandler handler) throws MarshalException {
		XMLMarshaller marshaller = XMLServiceRegistry.getInstance().getXMLMarshaller();
	    marshaller.setMarshalAsDocument(true);
	    // Only the ContentHandler path turns namespaces off; the flag is set again on each call
	    // here.
	    marshaller.setSuppressNameSpace(true);
	    marshaller.marshal(object, handler, mappingFilePath);
	}

	/**
	   * delegates to the unmarshal method
	   * @param xmlText
	   * @param mappingFilePath
	   * @throws MarshalException
	   */
	public static Object unmarshal(String xmlText, String mappingFilePath) throws MarshalException {
		// A null resolver is passed, so the unmarshaller's default entity handling applies.
		return unmarshal(xmlText, mappingFilePath, null);
	}

	/**
	 * delegates to the unmarshal method
	 * @param domNode
	 * @param mappingFilePath
	 * @throws MarshalException
	 */
	public static Object unmarshal(Node domNode, String mappingFilePath) throws MarshalException {
		return unmarshal(domNode, mappingFilePath, null);
	}

	public static Object unmarshal(String xmlText, String mappingFilePath, EntityResolver entityResolver) throws MarshalException {
	    XMLUnmarshaller unmarshaller = XMLServiceRegistry.getInstance().getXMLUnmarshaller();
	    // Set before each unmarshal because the unmarshaller from the registry may keep the last
	    // resolver set.
	    unmarshaller.setEntityResolver(entityResolver);
		return unmarshaller.unmarshal(xmlText, mappingFilePath);
	}
	
	/**
	 * Unmarshals a xml document in domNode to object instance of class in mapping file.
	 */
	public static Object unmarshal(Node domNode, String mappingFilePath, EntityResolver entityResolver) throws MarshalException {
	    XMLUnmarshaller unmarshaller = XMLServiceRegistry.getInstance().getXMLUnmarshaller();
	    unmarshaller.setEntityResolver(entityResolver);
		return unmarshaller.unmarshal(domNode, mappingFilePath);
	}

	/**
	* Serilalizes a non-abstract object instance to a writer
	* @param obj The Object to be marshalled
	* @param writer The Writer to marshall to
	* @param mappingName The mapping to be used
	* @see com.bt.platform.services.utils.xml.XMLMarshaller
	 */
	public static void marshal(Object obj, Writer writer, String mappingName) {

        // Unlike the overloads above, this catches every exception and only logs it; a failure
        // leaves the writer partly written or empty with no signal to the caller.
        try {
            //  get mapping
            JAXMapping mapping = DomainXMLMappingManager.getInstance().getMapping(mappingName);
            //  get marshaler
            XMLMarshaller marshaler = XMLServiceRegistry.getInstance().getXMLMarshaller();
            //  marshal the object
            marshaler.marshal(obj, writer, mapping);
        } catch (Exception e) {
            logger.error("Exception in marshalling", e);
        }

    }

    /**
     * Unserilalizes an XML document inn specified reader to object instance of class in mapping file.
     * @param reader
     * @param mappingName The mapping file to be used
     * @return unmarshalled object
     * @see com.bt.platform.services.utils.xml.XMLUnmarshaller
	 * 
	 */

    public static Object unmarshal(Reader reader, String mappingName) {
        // Stays null on any failure, so the caller cannot tell a failed parse from a document that
        // mapped to null.
        Object obj = null;
        try {
            //    get mapping
            JAXMapping mapping = DomainXMLMappingManager.getInstance().getMapping(mappingName);
            //    Unmarshal the object
            XMLUnmarshaller unmarshaler = XMLServiceRegistry.getInstance().getXMLUnmarshaller();
            obj = unmarshaler.unmarshal(reader, mapping);
        } catch (Exception e) {
            logger.error("Exception in unmarshalling", e);
        }
        return obj;
    }

    /**
     * Serilalizes a non-abstract object instance to a writer
     */
    public static void marshal(String mappingFilePath, Object obj, Writer writer) {
        // Note the parameter order: a String first picks this path-based overload, while Object
        // first picks the one using a named mapping.
        marshal(mappingFilePath, obj, writer, true);
    }

    /**
     * Serilalizes a non-abstract object instance to a writer
     */
    public static void marshal(String mappingFilePath, Object obj, Writer writer, boolean marshalAsDocument) {
        try {
            XMLMarshaller marshaler = XMLServiceRegistry.getInstance().getXMLMarshaller();
            // Set on every call so an earlier false from another caller does not carry over.
            marshaler.setMarshalAsDocument(marshalAsDocument);
            marshaler.marshal(obj, writer, mappingFilePath);
        } catch (Exception e) {
            logger.error("Exception in marshalling", e);
        }
    }

    /**
     * Unserilalizes an XML document inn specified reader to object instance of class in mapping file.
     * @return Object the unmarshalled object
	 * 
	 */
    public static Object unmarshal(String mappingFilePath, Reader reader) {
        Object obj = null;
        try {
            XMLUnmarshaller unmarshaler = XMLServiceRegistry.getInstance().getXMLUnmarshaller();
            // Failures are logged and return null; no exception reaches the caller.
            obj = unmarshaler.unmarshal(reader, mappingFilePath);
        } catch (Exception e) {
            logger.error("Exception in unmarshalling", e);
        }
        return obj;
    }

    /**
     * Unserilalizes an XML document in specified node to object instance of class in mapping file.
     * @return Object the unmarshalled object
	 * 
	 */
    public static Object unmarshal(String mappingFilePath, Node node) {
        Object obj = null;
        try {
            XMLUnmarshaller unmarshaler = XMLServiceRegistry.getInstance().getXMLUnmarshaller();
            obj = unmarshaler.unmarshal(node, mappingFilePath);
        } catch (Exception e) {
            logger.error("Exception in unmarshalling", e);
        }
        return obj;
    }

    /**
     * Marshals a non-abstract object instance to xml document.
     */
    public static void marshal(Object obj, Writer writer) {
        // Defaults to writing a full document, with the XML declaration.
        marshal(obj, writer, true);
    }

    /**
     * Marshals a non-abstract object instance to xml document.
     * @see com.bt.platform.services.utils.xml.XMLMarshaller
     */
    public static void marshal(Object obj, Writer writer, boolean marshalAsDocument) {
        try {
            //  get mapping
            JAXMapping mapping = DomainXMLMappingManager.getInstance().getMapping();
            //  get marshaler
            XMLMarshaller marshaler = XMLServiceRegistry.getInstance().getXMLMarshaller();
            marshaler.setMarshalAsDocument(marshalAsDocument);
            //  marshal the object
            marshaler.marshal(obj, writer, mapping);
        } catch (Exception e) {
            logger.error("Exception in marshalling", e);
        }
    }

    /**
     * Unserilalizes an XML document inn specified reader to object instance of class in mapping file.
     * @see com.bt.platform.services.utils.xml.XMLUnmarshaller
     */
    public static Object unmarshal(Reader reader) {
        Object obj = null;
        try {
            //    get mapping
            JAXMapping mapping = DomainXMLMappingManager.getInstance().getMapping();
            //    Unmarshal the object
            XMLUnmarshaller unmarshaler = XMLServiceRegistry.getInstance().getXMLUnmarshaller();
            // Any failure, including a missing default mapping, is logged and gives null.
            obj = unmarshaler.unmarshal(reader, mapping);
        } catch (Exception e) {
            logger.error("Exception in unmarshalling", e);
        }
        return obj;
    }

    /**
     * Unserilalizes an XML document in specified node to object instance of class in mapping file.
     * @see com.bt.platform.services.utils.xml.XMLUnmarshaller
     */
    public static Object unmarshal(Node node) {
        Object obj = null;
        try {
            //    get mapping
            JAXMapping mapping = DomainXMLMappingManager.getInstance().getMapping();
            //    Unmarshal the object
            XMLUnmarshaller unmarshaler = XMLServiceRegistry.getInstance().getXMLUnmarshaller();
            // Same contract as the Reader form: null on any failure, logged only.
            obj = unmarshaler.unmarshal(node, mapping);
        } catch (Exception e) {
            logger.error("Exception in unmarshalling", e);
        }
        return obj;
    }
}
