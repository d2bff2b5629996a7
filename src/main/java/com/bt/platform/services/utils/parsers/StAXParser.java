package com.bt.platform.services.utils.parsers;

import com.bt.platform.utils.logger.Logger;
import com.bt.platform.utils.utilities.StringUtils;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.xpath.XPathException;

/**
 * Parser for parsing XML Document using Streaming APIs (StAX). This class will
 * provide methods for extracting out the values for various XPath.
 */
public final class StAXParser {

	private static Logger logger = Logger.getLogger(StAXParser.class);

	// Private constructor to enforce static access only.
	private StAXParser() {
	}

	private static final String DELIMITER = "/";
	private static final int DELIMITER_DOES_NOT_EXIST = -1;
	private static final int DELIMITER_EXIST_AT_START = 0;
	private static final boolean IS_TAG = true;
	private static final boolean IS_NOT_TAG = false;

	/**
	 * Method will parse the XML stream using StAX library and intern use the
	 * xPath which will be supplied as a parameter, to determine the XML Tag
	 * whose value will be searched inside the XML stream and the returned. <br>
	 * Only xPath's without predicates can be used to parse the XML and extract
	 * the values out e.g. /Root/Tag1/Tag2/Tag3 : this XPath expects
	 * every Tag in the chain to be present and it will return the value of
	 * Tag3. If the tag in XPath does not contain any text, it will throw an
	 * {@link XPathException }. If the XPath cannot be satisfied, it will throw
	 * an {@link XPathException}
	 * 
	 * @param xml
	 *            - input xmlstream
	 * @param xpathExpression
	 *            - xpath expression (must not contain predicates)
	 * @return - value of the XPath expression
	 * @throws XPathException
	 *             - If the tag specified is not found
	 *             - If the tag does not have any text.
	 *             - If the XPath has invalid/illegal expression
	 */
	public static String evaluateXPath(String xml, String xpathExpression) throws XPathException {
		// An empty string is refused here as well as null.
		if (StringUtils.isEmpty(xml) || StringUtils.isEmpty(xpathExpression)) {
			throw new IllegalArgumentException("The input xml or the xpath expression cannot be null");
		}
		// XPath is expected to start with delimiter
		if (!xpathExpression.startsWith(DELIMITER)) {
			// A relative path such as "Root/Tag" is made absolute, "/Root/Tag", because
			// getValueAtXPath accepts only a leading delimiter or none.
			xpathExpression = DELIMITER + xpathExpression.trim();
		}
		Reader reader = null;
		XMLStreamReader parser = null;

		try {
			reader = new StringReader(xml);
			XMLInputFactory factory = XMLInputFactory.newInstance();
			// External entities and DTDs are turned off, so entity declarations in the input are
			// not expanded.
			factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
			factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
			parser = factory.createXMLStreamReader(reader);
			return getValueAtXPath(xpathExpression, DELIMITER, parser);

		} catch (XMLStreamException e) {
			logger.warn("XML Stream Exception while parsing the file.");
			throw new XPathException("XML Stream Exception while parsing the file.");
		} catch (XPathException e) {
			// IMP: Do not convert XPathException to XMLStreamException
			logger.warn("Exception while processing the XPath expression", e);
			// Rethrown as is so callers can tell an unsatisfied path from malformed XML.
			throw e;
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (parser != null) {
					parser.close();
				}
			} catch (XMLStreamException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * This is recursive method. Each time, the xPath is stripped of a tag from
	 * the front and remaining part of the xPath is passed along. Eventually
	 * this will reduce to just the last element in the xPath.
	 */
	private static String getValueAtXPath(final String xpath, final String parentTag, final XMLStreamReader parser)
			throws XPathException {
		// Method may be called recursively only : which means xPaths will
		// always have a delimiter at start, and depending on whether the
		// delimiter exists at start or not, call the appropriate method.
		// If the Xpath starts with "Tag1/Tag2/Tag3" then firstOccurenceOfDelimiter will be at "/Tag2"
		int firstOccurenceOfDelimiter = xpath.indexOf(DELIMITER);
		// For "/A/B", substring(1) is "A/B" with the delimiter at 1, so the first tag is
		// substring(1, 2) = "A" and the rest is "/B".
		int secondOccurenceOfDelimiter = 0;
		if (firstOccurenceOfDelimiter == DELIMITER_DOES_NOT_EXIST) {
			return getValueOfTag(xpath, parentTag, parser);
		} else if (firstOccurenceOfDelimiter == DELIMITER_EXIST_AT_START) {
			// If the delimiter is in the beginning then search for the next
			// occurrence
			secondOccurenceOfDelimiter = xpath.substring(1).indexOf(DELIMITER);
			if (secondOccurenceOfDelimiter == DELIMITER_DOES_NOT_EXIST) {
				// No occurrence means that the last tag in the xPath has been
				// reached so call this method and as xPath starts with
				// delimiter, get the substring from index 1.
				return getValueOfTag(xpath.substring(1), parentTag, parser);
			} else {
				// On finding second delimiter, call sub-xpath and pass second
				// delimiter's index to that method. This method will return
				// the value at the given xPath.
				return getValueOfSubXPath(xpath.substring(1, secondOccurenceOfDelimiter + 1), parentTag, IS_NOT_TAG,
						xpath.substring(secondOccurenceOfDelimiter + 1), parser);
			}

		} else {
			// Reached only when the path has a delimiter but not at the start; public input always
			// starts with one, so this guards the recursive calls.
			throw new XPathException("Invalid XPath : " + xpath);
		}
	}

	/**
	 * While there is no element in the remaining xPath, just call the main
	 * method passing the actual tag name so that its content gets returned.
	 */
	private static String getValueOfTag(final String tag, final String parentTag, final XMLStreamReader parser)
			throws XPathException {
		// Pass IS_TAG as true here so that actual value at Tag is returned.
		return getValueOfSubXPath(tag, parentTag, IS_TAG, null, parser);
	}

	/**
	 * Searches the tag which is specified. If found then it will initiate the
	 * search for the next part of the xPath after the first delimiter found (return
	 * the value) or return the value at that tag if isTag is true.
	 */
	private static String getValueOfSubXPath(final String tag, final String parentTag, boolean isTag,
			String remainingXpath, final XMLStreamReader parser) throws XPathException {
		// The parser is shared across recursive calls; each call moves it forward only, so a tag
		// is matched only after its parent and in document order.
		try {
			while (true) {
				int event = parser.next();
				switch (event) {
				case XMLStreamConstants.START_ELEMENT:
					// Check if element is the tag in xPath
					if (parser.getLocalName().equals(tag)) {
						if (isTag) {
							// This is the last tag is xPath so its value to be
							// returned
							event = parser.next();
							// Only text directly after the start tag counts; a comment or child
							// element first makes the tag count as having no text, and text split
							// over several events returns only the first part.
							if (event == XMLStreamConstants.CHARACTERS) {
								if (parser.hasText()) {
									return parser.getText().trim();
								} else {
									// Continuing reads the next event as a new start or end, so an
									// empty text event makes the search go on past this tag.
									continue;
								}
							} else {
								throw new XPathException("Tag : " + tag + " does not contain text.");
							}
						} else {
							// Continue the search with remaining part of xPath
							return getValueAtXPath(remainingXpath, tag, parser);
						}
					} else {
						// If its not the tag in the xPath then skip forward
						// until its end tag is found.
						iterateToEndElement(parser.getLocalName(), parser);
					}
					break;
				case XMLStreamConstants.END_ELEMENT:
					// Reaching the parent's end tag means no child matched. At the top level
					// parentTag is "/", which never matches an element name, so a missing root
					// runs on to END_DOCUMENT.
					if (parser.getLocalName().equals(parentTag)) {
						throw new XPathException("Tag : " + tag + " not found.");
					}
					break;
				case XMLStreamConstants.END_DOCUMENT:
					throw new XPathException("Document ended !!!");
				}

			}
		} catch (XMLStreamException e) {
			throw new XPathException(e);
		}
	}

	/**
	 * Throws if the document ends first, which the caller turns into an XPathException.
	 */
	private static void iterateToEndElement(final String localName, final XMLStreamReader parser)
			throws XMLStreamException {
		int depth = 0;
		while (true) {
			int event = parser.next();
			if (event == XMLStreamConstants.END_DOCUMENT) {
				throw new XMLStreamException("Document ended !!!");
			}
			if (event == XMLStreamConstants.START_ELEMENT && parser.getLocalName().equals(localName)) {
				depth++;
			}
			if (event == XMLStreamConstants.END_ELEMENT && parser.getLocalName().equals(localName)) {
				if (depth == 0) {
					break;
				}
				depth--;
			}
		}
	}

}
