/*
 * Stand-in for the maker's utilities library (not served by any registry): parses XML text into a DOM
 * document and extracts the content of an element as XML text, with the JDK's javax.xml parsers/transformer.
 */
package com.bt.platform.utils.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public final class DOMUtils {
	private DOMUtils() {
	}

	/**
	 * Parses the XML text into a namespace-aware DOM document.
	 */
	public static Node toDomNode(String xml) throws ParserConfigurationException, SAXException, IOException {
		return toDomNode(xml, true);
	}

	/**
	 * Parses the XML text into a DOM document.
	 */
	public static Node toDomNode(String xml, boolean namespaceAware)
			throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(namespaceAware);
		return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	/**
	 * Returns the content (child nodes, serialised as XML without declaration and trimmed) of the first element
	 * with the given local name and namespace URI, or null when the document has no such element.
	 */
	public static String extractXML(String xml, String localName, String namespaceUri)
			throws ParserConfigurationException, SAXException, IOException, TransformerException {
		Document document = (Document) toDomNode(xml, true);
		NodeList elements = document.getElementsByTagNameNS(namespaceUri, localName);
		if (elements.getLength() == 0) {
			return null;
		}
		Element element = (Element) elements.item(0);
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter writer = new StringWriter();
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			transformer.transform(new DOMSource(child), new StreamResult(writer));
		}
		return writer.toString().trim();
	}
}
