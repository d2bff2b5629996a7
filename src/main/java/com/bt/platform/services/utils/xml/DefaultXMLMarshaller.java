package com.bt.platform.services.utils.xml;

import com.bt.platform.services.exceptions.MarshalException;

import java.io.Writer;
import java.net.URL;

import org.w3c.dom.Node;
import org.xml.sax.ContentHandler;

/**
 * A wrapper to castor implemented Marshaller
 * 
 * Enables custom marshalling implementation to be provided
 * 
 * 
 */
public class DefaultXMLMarshaller implements XMLMarshaller {

	public String marshal(Object obj, JAXMapping mapping) throws MarshalException {
		// The JAXMapping must wrap a castor Mapping, or the cast fails.
		return Marshaller.marshal(obj, (Mapping)mapping.getMapping());
	}

	public String marshal(Object obj, String mappingFilePath) throws MarshalException {
		// Mappings are looked up by file path and built once, then shared through the cache.
		return marshal(obj, getMapping(mappingFilePath));
	}

	public String marshal(Object obj, URL mappingFileURL) throws MarshalException {
		// The URL's external form is passed on, and the mapping loader opens it as a URL.
		return marshal(obj, mappingFileURL.toExternalForm());
	}

	/**
	 * The overloads that take a Writer with a path or URL come here as well.
	 */
	public void marshal(Object obj, Writer out, JAXMapping mapping) throws MarshalException {
		Marshaller.marshal(obj, out, (Mapping)mapping.getMapping());
	}

	public void marshal(Object obj, Writer out, String mappingFilePath) throws MarshalException {
		marshal(obj, out, getMapping(mappingFilePath));
	}

	public void marshal(Object obj, ContentHandler handler, String mappingFilePath) throws MarshalException {
		throw new UnsupportedOperationException("Currently not supported");
	}

	public void marshal(Object obj, Writer out, URL mappingFileURL) throws MarshalException {
		marshal(obj, out, mappingFileURL.toExternalForm());
	}
	
	public String marshal(Object obj) throws MarshalException {
		throw new UnsupportedOperationException("Currently not supported");
	}
	
	public void marshal(Object obj, Writer out) throws MarshalException {
		throw new UnsupportedOperationException("Currently not supported");
	}
	
	public void marshal(Object obj, Node node) throws MarshalException {
		throw new UnsupportedOperationException("Currently not supported");
	}
	
	public void setClassLoader(ClassLoader classLoader) {
		//user needs to configure the context class loader
	}

	public void setMarshalAsDocument(boolean marshalAsDocument) {
	}

	public void setSuppressNameSpace(boolean suppressNamespaces) {
	}
	
	
	/**
	 * The second lookup inside the lock stops two threads that both missed from each loading the
	 * same file.
	 */
	protected final JAXMapping getMapping(String mappingFilePath){
		JAXMapping mapping = null;
		
		JAXMappingCache cache = JAXMappingCache.getInstance();
		mapping = cache.getMapping(mappingFilePath);
		if(mapping == null){
			// Locking on the singleton is the same lock used by the unmarshaller, so both share
			// one load per path.
			synchronized (JAXMappingCache.getInstance()) {
				mapping = cache.getMapping(mappingFilePath);
				if(mapping == null){
					mapping = new DefaultJAXMapping(mappingFilePath);
					cache.setMapping(mappingFilePath, mapping);
				}
			}
		}		
		return mapping;
	}
}
