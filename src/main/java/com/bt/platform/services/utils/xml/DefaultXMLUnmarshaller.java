/*
 * Turns XML from a String or Reader into objects through the Castor Unmarshaller with a Mapping.
 * The String and URL overloads pass through to the Reader overload that takes a JAXMapping.
 * Overloads that take a path get the mapping from the shared JAXMappingCache, which loads and
 * caches a DefaultJAXMapping on first use. The Node overloads and the Reader-with-Class overload
 * throw UnsupportedOperationException; the String-with-Class overload returns null. The
 * configuration setters do nothing.
 */
package com.bt.platform.services.utils.xml;

import com.bt.platform.services.exceptions.MarshalException;

import java.io.Reader;
import java.io.StringReader;
import java.net.URL;

import org.w3c.dom.Node;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.Locator;

/**
 * A wrapper to castor implemented UnMarshaller
 * 
 * Enables custom marshalling implementation to be provided 
 * 
 * 
 */
public class DefaultXMLUnmarshaller implements XMLUnmarshaller {
	

	public Object unmarshal(String xmlText, JAXMapping mapping) throws MarshalException {
		// The text is wrapped in a StringReader so that it follows the single Reader path.
		return unmarshal(new StringReader(xmlText), mapping);
	}
	
	public Object unmarshal(String xmlText, String mappingFilePath) throws MarshalException {
		return unmarshal(xmlText, getMapping(mappingFilePath));
	}
	
	public Object unmarshal(String xmlText, URL mappingFileURL) throws MarshalException {
		// The URL's external form is passed on and then used as the cache key.
		return unmarshal(xmlText, mappingFileURL.toExternalForm());
	}

	public Object unmarshal(String xmlText, Class cl) throws MarshalException {
		return null;
	}

	
	
	public Object unmarshal(Reader xmlReader, JAXMapping mapping) throws MarshalException {
		// The JAXMapping must wrap a Mapping, as DefaultJAXMapping does; any other object fails
		// the cast with a ClassCastException.
		return Unmarshaller.unmarshal(xmlReader, (Mapping)mapping.getMapping());
	}

	public Object unmarshal(Reader xmlReader, String mappingFilePath) throws MarshalException {
		return unmarshal(xmlReader, getMapping(mappingFilePath));
	}
	
	public Object unmarshal(Reader xmlReader, URL mappingFileURL) throws MarshalException {
		return unmarshal(xmlReader, mappingFileURL.toExternalForm());
	}

	public Object unmarshal(Reader xmlReader, Class cl) throws MarshalException {
		throw new UnsupportedOperationException("Currently not supported");
	}

	
	
	public Object unmarshal(Node node, JAXMapping mapping) throws MarshalException {
		throw new UnsupportedOperationException("Currently not supported");
	}
	
	public Object unmarshal(Node node, String mappingFilePath) throws MarshalException {
		throw new UnsupportedOperationException("Currently not supported");
	}

	public Object unmarshal(Node node, URL mappingFileURL) throws MarshalException {
		throw new UnsupportedOperationException("Currently not supported");
	}

	public Object unmarshal(Node node, Class cl) throws MarshalException {
		throw new UnsupportedOperationException("Currently not supported");
	}

	
	public void setClassLoader(ClassLoader classLoader) {
		//user needs to configure context class loader for castor 
	}

	public void setIgnoreExtraAttributes(boolean ignoreExtraAttributes) {
	}

	public void setIgnoreExtraElements(boolean ignoreExtraElements) {
	}

	public void setWhitespacePreserve(boolean whitespacePreserve) {
	}

	public void setEntityResolver(EntityResolver entityResolver) {
	}
	
	/**
	 * Looks the path up once outside the lock and again inside it, so two threads that miss on the
	 * same path load it only once. The key is the string exactly as given, so a path and its URL
	 * external form are cached separately.
	 */
	protected final JAXMapping getMapping(String mappingFilePath){
		JAXMapping mapping = null;
		
		JAXMappingCache cache = JAXMappingCache.getInstance();
		mapping = cache.getMapping(mappingFilePath);
		if(mapping == null){
			// The lock is the cache singleton, while the cache's own methods lock its inner map;
			// this lock only makes getMapping callers wait for one another.
			synchronized (JAXMappingCache.getInstance()) {
				mapping = cache.getMapping(mappingFilePath);
				if(mapping == null){
					// Loading runs inside the lock and before setMapping, so a load that throws
					// caches nothing and the next call tries again.
					mapping = new DefaultJAXMapping(mappingFilePath);
					cache.setMapping(mappingFilePath, mapping);
				}
			}
		}		
		return mapping;
	}
	
	public ContentHandler getContentHandler() {
		return null;
	}
	
	public Locator getCurrentDocumentLocator() {
		return null;
	}
}
