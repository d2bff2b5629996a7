/*
 * Feeds Castor's unmarshaller SAX events from a Reader while recording each namespace prefix
 * declaration it sees. Castor calls setContentHandler and then start, which parses with
 * InterceptorHandler; that handler forwards every callback unchanged to Castor's handler and also
 * stores prefix mappings. Mapping.loadMapping reads getDeclaredNamespaces after unmarshalling. If
 * start ran before a handler was set, the first forwarded callback would throw
 * NullPointerException.
 */
package com.bt.platform.services.utils.xml;

import com.sun.org.apache.xerces.internal.parsers.SAXParser;

import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import org.exolab.castor.xml.SAX2EventProducer;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

class SAXEventProducer implements SAX2EventProducer {
			
	private Reader reader;
	private ContentHandler handler;
	/**
	 * Never cleared: a later declaration of a prefix overwrites the earlier URI, and entries stay
	 * after their scope ends.
	 */
	private Map<String, String> declaredNamespaces = new HashMap<String, String>(); // prefix, uri
	
	SAXEventProducer(Reader reader) {
		this.reader = reader;
	}
	
	
	public void setContentHandler(ContentHandler handler) {
		this.handler = handler;
	}

	public void start() throws SAXException {
		// A new parser is created for each start call.
		XMLReader parser = new SAXParser();
		
		try {
			// Do not resolve external entities, nor fetch the DTD a mapping file names
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			parser.setContentHandler(new InterceptorHandler());
			parser.parse(new InputSource(reader));
		} catch (Exception e) {
			// Every failure, handler SAXExceptions included, leaves as an unchecked
			// RuntimeException.
			throw new RuntimeException(e);
		}
	}
	
	public Map<String, String> getDeclaredNamespaces() {
		return declaredNamespaces;
	}

	/**
	 * An inner class so it can reach the outer handler and namespace map.
	 */
	class InterceptorHandler implements ContentHandler {

		public void setDocumentLocator(Locator locator) {
			handler.setDocumentLocator(locator);
		}

		public void startDocument() throws SAXException {
			handler.startDocument();
		}

		public void endDocument() throws SAXException {
			handler.endDocument();
		}

		public void startPrefixMapping(String prefix, String uri) throws SAXException {
			// Recorded before forwarding, and endPrefixMapping removes nothing, so the map holds
			// every prefix declared anywhere in the document.
			declaredNamespaces.put(prefix, uri);
			handler.startPrefixMapping(prefix, uri);
		}

		public void endPrefixMapping(String prefix) throws SAXException {
			handler.endPrefixMapping(prefix);
		}

		public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
			handler.startElement(uri, localName, qName, atts);
		}

		public void endElement(String uri, String localName, String qName) throws SAXException {
			handler.endElement(uri, localName, qName);
		}

		public void characters(char[] ch, int start, int length) throws SAXException {
			handler.characters(ch, start, length);
		}

		public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
			handler.ignorableWhitespace(ch, start, length);
		}

		public void processingInstruction(String target, String data) throws SAXException {
			handler.processingInstruction(target, data);
		}

		public void skippedEntity(String name) throws SAXException {
			handler.skippedEntity(name);
		}
		
	}


}
