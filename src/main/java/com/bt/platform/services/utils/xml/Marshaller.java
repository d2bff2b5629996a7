/*
 * Serializes an object graph to XML text using a Mapping. The public marshal finds the descriptor
 * for the object's runtime class and starts the recursive private marshal, which writes one
 * element while collecting attributes and child content in separate builders and joining them at
 * the end. Non-primitive fields go through marshallCompositeField, which recurses into marshal for
 * the value or each collection item. A container field writes no tag of its own: its text and
 * children go into the enclosing content and its attributes onto the enclosing element. Location
 * paths wrap a field's output in extra wrapper elements.
 */
package com.bt.platform.services.utils.xml;

import com.bt.platform.services.exceptions.MarshalException;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.mapping.MapItem;

public final class Marshaller {

	private Marshaller() {
		super();
	}

	public static String marshal(Object o, Mapping mapping) throws MarshalException {
		// A class with no descriptor leaves cd null, and the call below then throws
		// NullPointerException.
		String className = o.getClass().getName();

		ClassDescriptor cd = mapping.classDescriptorsByClassName.get(className);
		StringBuilder sb = new StringBuilder();

		// The top call is not a container and is the root, so it gets its own tag and the
		// namespace attributes.
		marshal(o, cd, cd.nsAwareXmlElementName, sb, null, false, true);

		return sb.toString();
	}

	public static void marshal(Object o, Writer writer, Mapping mapping) throws MarshalException {
		try {
			// The whole document is built in memory first; the writer is neither flushed nor
			// closed here.
			writer.write(marshal(o, mapping));
		} catch (IOException e) {
			throw new MarshalException(e, "Failed to write the xml");
		}
	}

	/**
	 * Writes o as xmlElementName into sb using cd's fields; parentAttr is the enclosing element's
	 * attribute builder, isContainer suppresses the tag, and isRoot adds the xmlns attributes.
	 */
	@SuppressWarnings("unchecked")
	private static void marshal(Object o, ClassDescriptor cd, String xmlElementName, StringBuilder sb,
			StringBuilder parentAttr, boolean isContainer, boolean isRoot) throws MarshalException {
		// Attributes must come before the closing '>' but fields arrive in any order, so they are
		// gathered apart from the child content and joined at the end.
		StringBuilder attr = new StringBuilder();
		StringBuilder nested = new StringBuilder();

		if (!isContainer) {
			// The start tag is left open here; its '>' is appended only after all fields have been
			// handled.
			sb.append("<").append(xmlElementName);
		}

		if (isRoot) {
			sb.append(cd.mappingDescriptor.getNamespaceAttributes());
		}

		// For a class that extends another, the fields mapped on the classes it extends are written
		// first, in the same element.
		List<FieldDescriptor> fields = cd.fields;
		// The list is copied before each prepend, so cd.fields itself is never changed; for C
		// extends B extends A the order is A's, B's, then C's fields, and each named parent must
		// be registered.
		for (ClassDescriptor ext = cd; ext.extendsClassName != null;) {
			ext = cd.mappingDescriptor.mapping.classDescriptorsByClassName.get(ext.extendsClassName);
			fields = new ArrayList<FieldDescriptor>(fields);
			fields.addAll(0, ext.fields);
		}

		for (int i = 0; i < fields.size(); i++) {
			FieldDescriptor fd = fields.get(i);
			// A field handler, when present, takes precedence over the bean getter.
			FieldHandler fieldHandler = fd.getHandler();

			Object val = null;
			if (fieldHandler == null) {
				val = getProperty(o, fd);
			} else {
				val = fieldHandler.getValue(o);
			}

			String[] locations = fd.getLocations();
			boolean hasLocation = false;
			StringBuilder locationStr = null;
			// Locations {"a","b"} produce "<a><b>" here and "</b></a>" in the closing loop below.
			if (locations != null && locations.length > 0) {
				hasLocation = true;
				locationStr = new StringBuilder();
				for (int j = 0; j < locations.length; j++) {
					locationStr.append("<").append(locations[j]).append(">");
				}
			}

			if (val != null) {
				if (fd.isPrimitive) {
					if (fd.xmlFieldDescriptor.isAttribute) {
						if (hasLocation) {
							// Drops the innermost wrapper's '>' so the attribute lands on it:
							// "<a><b>" becomes "<a><b x=\"1\">".
							locationStr.setLength(locationStr.length() - 1);
							locationStr.append(" ").append(fd.xmlFieldDescriptor.xmlFieldName).append("=\"");
							escapeXml(val.toString(), locationStr);
							locationStr.append("\"");
							locationStr.append(">");
						} else if (isContainer) {
							// A container has no tag, so its attribute goes onto the enclosing
							// element through the parent's builder.
							parentAttr.append(" ").append(fd.xmlFieldDescriptor.xmlFieldName).append("=\"");
							escapeXml(val.toString(), parentAttr);
							parentAttr.append("\"");
						} else {
							attr.append(" ").append(fd.xmlFieldDescriptor.xmlFieldName).append("=\"");
							escapeXml(val.toString(), attr);
							attr.append("\"");
						}

					} else if (fd.xmlFieldDescriptor.isText) {
						if (hasLocation) {
							escapeXml(val.toString(), locationStr);
						} else if (isContainer) {
							// In a container, sb is the enclosing element's content, so the text
							// is written there directly.
							escapeXml(val.toString(), sb);
						} else {
							escapeXml(val.toString(), nested);
						}

					} else if (fd.isCollection) {
						Collection collection = null;
						if (fd.isMap) {
							// Map entries become Castor MapItems, and each item's toString is what
							// gets written as text.
							collection = ((Map)val).entrySet();		
						} else {
							collection = (Collection)val;
						}
						
						for (Iterator iterator = collection.iterator(); iterator.hasNext();) {
							Object iterVal = iterator.next();
							if (iterVal != null) {
								if (fd.isMap) {
									Map.Entry entry = (Map.Entry)iterVal;
									MapItem item = new MapItem();
									item.setKey(entry.getKey());
									item.setValue(entry.getValue());
									iterVal =item;
								}
								
								if (hasLocation) {
									locationStr.append(fd.xmlFieldDescriptor.xmlStartTag);
									escapeXml(iterVal.toString(), locationStr);
									locationStr.append(fd.xmlFieldDescriptor.xmlEndTag);
								} else {
									nested.append(fd.xmlFieldDescriptor.xmlStartTag);
									escapeXml(iterVal.toString(), nested);
									nested.append(fd.xmlFieldDescriptor.xmlEndTag);
								}
							}
						}
					} else {
						if (hasLocation) {
							locationStr.append(fd.xmlFieldDescriptor.xmlStartTag);
							escapeXml(val.toString(), locationStr);
							locationStr.append(fd.xmlFieldDescriptor.xmlEndTag);
						} else {
							nested.append(fd.xmlFieldDescriptor.xmlStartTag);
							escapeXml(val.toString(), nested);
							nested.append(fd.xmlFieldDescriptor.xmlEndTag);
						}
					}

				} else { // fd.isPrimitive == false
					// Uses the link made when the mapping was loaded, falling back to a lookup by
					// type name.
					ClassDescriptor cd1 = fd.getClassDescriptor();
					if (cd1 == null) {
						cd1 = cd.mappingDescriptor.mapping.classDescriptorsByClassName.get(fd.typeName);
					}

					marshallCompositeField(cd1, nested, attr, fd, val, hasLocation, locationStr);
				}
			}

			if (hasLocation) {
				for (int j = locations.length - 1; j >= 0; j--) {
					locationStr.append("</").append(locations[j]).append(">");
				}

				// The wrappers are appended even when the value was null, so an absent located
				// field still yields empty wrapper elements.
				nested.append(locationStr);
			}
		} // for fields

		// A container contributes only its content; its attributes already went to parentAttr.
		if (isContainer) {
			sb.append(nested);
		} else {
			sb.append(attr).append(">").append(nested);
			sb.append("</").append(xmlElementName).append(">");
		}

	}

	/**
	 * Writes a non-primitive value or each item of a collection or map by recursing into marshal
	 * with the field's descriptor cd1; parentAttr is the caller's attribute builder, so container
	 * children put their attributes on the caller's element.
	 */
	private static void marshallCompositeField(ClassDescriptor cd1, StringBuilder nested, StringBuilder parentAttr,
			FieldDescriptor fd, Object val, boolean hasLocation, StringBuilder locationStr) throws MarshalException {
		if (fd.isCollection) {

			Collection collection = null;
			if (fd.isMap) {
				collection = ((Map)val).entrySet();		
			} else {
				collection = (Collection)val;
			}

			for (Iterator iterator = collection.iterator(); iterator.hasNext();) {
				Object iterVal = iterator.next();
				if (iterVal != null) {
					
					// Without a field name, the element name comes from the descriptor of the
					// item's runtime class, so items of different classes get different names; an
					// unregistered class throws NullPointerException.
					String xmlElementName = fd.xmlFieldDescriptor.nsAwareFieldName;
					if (xmlElementName == null) {
						String className = iterVal.getClass().getName();
						ClassDescriptor cd = cd1.mappingDescriptor.mapping.classDescriptorsByClassName.get(className);
						xmlElementName = cd.nsAwareXmlElementName;
					}
					
					if (fd.isMap) {
						Map.Entry entry = (Map.Entry)iterVal;
						MapItem item = new MapItem();
						item.setKey(entry.getKey());
						item.setValue(entry.getValue());
						iterVal =item;
					}
					
					if (hasLocation) {
						// The item is still written with cd1's fields, not those of its runtime
						// class.
						marshal(iterVal, cd1, xmlElementName, locationStr, parentAttr, fd.isContainer, false);
					} else {						
						marshal(iterVal, cd1, xmlElementName, nested, parentAttr, fd.isContainer, false);
					}
				}
			}
		} else {
			String xmlElementName = fd.xmlFieldDescriptor.nsAwareFieldName;
			if (xmlElementName == null) {
				String className = val.getClass().getName();
				ClassDescriptor cd = cd1.mappingDescriptor.mapping.classDescriptorsByClassName.get(className);
				xmlElementName = cd.nsAwareXmlElementName;
			}


			if (hasLocation) {
				marshal(val, cd1, xmlElementName, locationStr, parentAttr, fd.isContainer, false);
			} else {
				marshal(val, cd1, xmlElementName, nested, parentAttr, fd.isContainer, false);
			}
		}

	}

	private static Object getProperty(Object o, FieldDescriptor fd) {
		try {
			return PropertyUtils.getProperty(o, fd.fieldName);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Replaces the five predefined XML entity characters; every other character, control
	 * characters included, is copied unchanged.
	 */
	private static void escapeXml(String value, StringBuilder sb) {
		char[] chars = value.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			switch (chars[i]) {
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			default:
				sb.append(chars[i]);
				break;
			}
		}
	}

}
