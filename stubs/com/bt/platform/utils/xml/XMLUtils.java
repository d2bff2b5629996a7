/*
 * Stand-in for the maker's utilities library (not served by any registry): validates XML against a W3C XML
 * schema with the JDK's javax.xml.validation; the first validation error is thrown as a SAXParseException.
 */
package com.bt.platform.utils.xml;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

public final class XMLUtils {
	private XMLUtils() {
	}

	/**
	 * Parses the XML and validates it against the schema.
	 *
	 * @param schemaLocation URL, file path or class path resource of the schema
	 * @param namespaceAware whether the XML is parsed with namespaces
	 * @throws SAXParseException at the first parse or validation error
	 */
	public static void validate(Reader xml, String schemaLocation, boolean namespaceAware)
			throws SAXException, IOException, ParserConfigurationException {
		Schema schema = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(toURL(schemaLocation));
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(namespaceAware);
		factory.setSchema(schema);
		factory.newSAXParser().parse(new InputSource(xml), new DefaultHandler() {
			public void error(SAXParseException e) throws SAXException {
				throw e;
			}
		});
	}

	private static URL toURL(String location) throws IOException {
		if (location == null) {
			throw new FileNotFoundException("No schema location given");
		}
		try {
			URL url = new URL(location);
			if (url.getProtocol().length() > 1) {
				return url;
			}
		} catch (MalformedURLException e) {
			// not a URL: a file or a class path resource
		}
		File file = new File(location);
		if (file.isFile()) {
			return file.toURI().toURL();
		}
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		URL resource = loader != null ? loader.getResource(location) : null;
		if (resource == null) {
			resource = XMLUtils.class.getClassLoader().getResource(location);
		}
		if (resource == null) {
			throw new FileNotFoundException("Schema not found: " + location);
		}
		return resource;
	}
}
