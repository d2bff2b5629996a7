/*
 * Builds an object graph from XML using a Mapping through a SAX handler that keeps three stacks.
 * On each start tag the element becomes a new object when its name maps to a class, or names a
 * field of the current object that has a class descriptor; the object gets its attributes and is
 * pushed with its descriptor. On each end tag the handler either finishes the current object and
 * attaches it to its parent, or sets the element's text on a field of the current object. The last
 * object finished is returned as the root.
 */
package com.bt.platform.services.utils.xml;

import com.bt.platform.services.exceptions.MarshalException;
import com.sun.org.apache.xerces.internal.parsers.SAXParser;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Stack;
import java.util.TreeSet;

import org.apache.commons.beanutils.PropertyUtils;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.mapping.MapItem;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public final class Unmarshaller {
	private Unmarshaller() {
		super();
	}

	public static Object unmarshal(Reader xmlReader, Mapping mapping) throws MarshalException {
		// Parse and I/O failures, including exceptions wrapped by the handler, reach the caller as
		// MarshalException with the cause's message.
		XMLReader reader = new SAXParser();
		UnmarshallHandler handler = new UnmarshallHandler(mapping);
		reader.setContentHandler(handler);

		try {
			// Do not resolve external entities
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			reader.parse(new InputSource(xmlReader));
			// For a well-formed document the last object finished is the outermost one.
			return handler.root;
		} catch (IOException e) {
			throw new MarshalException(e, e.getMessage());
		} catch (SAXException e) {
			throw new MarshalException(e, e.getMessage());
		}
	}

	static class UnmarshallHandler extends DefaultHandler {
		/**
		 * Also serves in endElement as the current object, so it changes throughout the parse.
		 */
		Object root;
		/**
		 * Reset at every start tag, so only text after the most recent start tag is kept.
		 */
		private String data;
		/**
		 * Objects and class descriptors are pushed and popped together; the field-descriptor stack
		 * gets one entry for every element.
		 */
		private Stack objects = new Stack();
		private Stack<FieldDescriptor> fieldsDescriptors = new Stack<FieldDescriptor>();
		private Stack<ClassDescriptor> classDescs = new Stack<ClassDescriptor>();
		private Mapping mapping;

		UnmarshallHandler(Mapping mapping) {
			this.mapping = mapping;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			// Matches by local name only, so the namespace URI plays no part.
			ClassDescriptor cd = mapping.classDescriptorsByXmlName.get(localName);
			data = null;
			// A null slot is pushed for every element so the pop in endElement stays aligned; it
			// is replaced when the element is matched as a parent's field.
			fieldsDescriptors.push(null);

			if (cd == null) {
				if (!classDescs.isEmpty()) {
					ClassDescriptor parent = classDescs.peek();
					FieldDescriptor fd = parent.getFieldDescriptor(localName);
					if (fd != null) {
						// A primitive field has no descriptor, so nothing is pushed and endElement
						// treats the element as a field value.
						cd = fd.getClassDescriptor();
						fieldsDescriptors.set(fieldsDescriptors.size() - 1, fd);
					}
				}
			}

			if (cd != null) {
				try {
					// Needs a no-argument constructor, loaded through the context class loader.
					Object obj = Class.forName(cd.className, true, Thread.currentThread().getContextClassLoader())
							.newInstance();

					int length = attributes.getLength();
					for (int i = 0; i < length; i++) {
						String name = attributes.getLocalName(i);
						// Attributes with no matching field are ignored.
						FieldDescriptor fd = cd.getFieldDescriptor(name);

						if (fd != null) {
							FieldHandler handler = fd.getHandler();

							String value = attributes.getValue(i);
							if (handler == null) {
								PropertyUtils.setProperty(obj, fd.fieldName, createTypeInstance(fd, value));
							} else {
								handler.setValue(obj, createTypeInstance(fd, value));
							}
						}
					}

					objects.push(obj);
					classDescs.push(cd);
				} catch (Exception e) {
					e.printStackTrace();
					throw new SAXException(e);
				}
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			// SAX may split text into several calls, so the chunks are joined.
			data = data == null ? new String(ch, start, length) : data + new String(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			ClassDescriptor cd = null;
			FieldDescriptor fd = null;
			try {
				if (!fieldsDescriptors.isEmpty()) {
					fd = fieldsDescriptors.pop();
				}
				
				if (!classDescs.isEmpty()) {
					cd = classDescs.peek();
					// Set to the current object even when this end tag belongs to one of its
					// fields.
					root = objects.peek();

					if ( localName.equals(cd.xmlElementName)  // Same element name
							|| (fd != null && cd.className.equals(fd.typeName))) { // Same object type
						cd = classDescs.pop();
						root = objects.pop();

						// For the outermost object nothing is attached, and it stays in root.
						if (!objects.isEmpty()) {
							Object parent = objects.peek();
							ClassDescriptor parentCd = classDescs.peek();

							// The parent's field is found by the element name; with no match the
							// finished object is not attached.
							fd = parentCd.getFieldDescriptor(localName);
							if (fd != null) {
								FieldHandler fieldHandler = fd.getHandler();
								if (fd.isCollection) {
									setCollectionValue(fd, parent, root);
								} else if (fieldHandler == null) {
									PropertyUtils.setProperty(parent, fd.fieldName, root);
								} else {
									fieldHandler.setValue(parent, root);
								}
							}
						}
					} else {
						// Otherwise the element is a field of the current object: a collection
						// gets the raw text, and an empty element adds null.
						fd = cd.getFieldDescriptor(localName);
						if (fd != null) {
							if (fd.isCollection) {
								setCollectionValue(fd, root, data);
							} else if (fd.isPrimitive) {
								FieldHandler handler = fd.getHandler();
								if (handler == null) {
									PropertyUtils.setProperty(root, fd.fieldName, createTypeInstance(fd, data));
								} else {
									handler.setValue(root, createTypeInstance(fd, data));
								}
								// Cleared after use, so this text is not taken again by the next
								// end tag.
								data = null;
							}
						}
					}
				}
			} catch (Exception e) {
				throw new SAXException(e);
			}
		}

		/**
		 * For a map the entry comes from root, the MapItem just finished, not from value; a list
		 * or set gets value.
		 */
		@SuppressWarnings("unchecked")
		private void setCollectionValue(FieldDescriptor fd, Object bean, Object value) throws IllegalAccessException,
				InvocationTargetException, NoSuchMethodException {

			fd.getHandler();

			if (fd.isMap) {

				Map map = (Map) PropertyUtils.getProperty(bean, fd.fieldName);
				// Created and stored only when the getter returns null, so an existing instance is
				// reused.
				if (map == null) {
					map = newMap(fd);
					PropertyUtils.setProperty(bean, fd.fieldName, map);
				}

				MapItem mapItem = (MapItem) root;
				map.put(mapItem.getKey(), mapItem.getValue());
			} else {
				Collection collection = (Collection) PropertyUtils.getProperty(bean, fd.fieldName);

				if (collection == null) {
					collection = newCollection(fd);
					PropertyUtils.setProperty(bean, fd.fieldName, collection);
				}
				collection.add(value);
			}
		}

		private Collection newCollection(FieldDescriptor fd) {
			// List and ArrayList give ArrayList, Set and TreeSet give TreeSet, whose elements must
			// be comparable with each other, and LinkedList gives LinkedList; any other name
			// throws.
			if (fd.collectionClassName.equals("java.util.ArrayList")
					|| fd.collectionClassName.equals("java.util.List")) {
				return new ArrayList();
			} else if (fd.collectionClassName.equals("java.util.Set")
					|| fd.collectionClassName.equals("java.util.TreeSet")) {
				return new TreeSet();
			} else if (fd.collectionClassName.equals("java.util.LinkedList")) {
				return new LinkedList();
			} else {
				throw new IllegalArgumentException("Invalid collection type :" + fd.collectionClassName);
			}
		}

		private Map newMap(FieldDescriptor fd) {
			// HashMap is the only accepted map type.
			if (fd.collectionClassName.equals("java.util.HashMap")) {
				return new HashMap();
			} else {
				throw new IllegalArgumentException("Invalid map type :" + fd.collectionClassName);
			}
		}

		private Object createTypeInstance(FieldDescriptor fd, String value) {
			// Strings pass through as given, null and empty included; for every other type null or
			// "" yields null.
			if ("java.lang.String".equals(fd.typeName)) {
				return value;
			}

			if (value == null || value.equals("")) {
				return null;
			}

			// Parsing errors throw NumberFormatException, which endElement wraps in SAXException:
			// "12" becomes 12 for Integer, while "1.5" throws.
			if ("java.lang.Integer".equals(fd.typeName)) {
				return new Integer(value);
			} else if ("java.lang.Long".equals(fd.typeName)) {
				return new Long(value);
			} else if ("java.lang.Float".equals(fd.typeName)) {
				return new Float(value);
			} else if ("java.lang.Double".equals(fd.typeName)) {
				return new Double(value);
			} else if ("java.lang.Boolean".equals(fd.typeName)) {
				// True only for "true" in any letter case; every other text gives false.
				return new Boolean(value);
			} else if ("java.lang.Byte".equals(fd.typeName)) {
				return new Byte(value);
			} else {
				// Any other type name gets the text unchanged.
				return value;
			}
		}

	}

}
