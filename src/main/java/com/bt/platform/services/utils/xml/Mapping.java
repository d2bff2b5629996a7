/*
 * Loads mapping files into an in-memory registry of class descriptors, which Marshaller and
 * Unmarshaller read through the two package-visible maps. Each file is unmarshalled by Castor
 * against the fixed mapping loaded once in the static block. The String overload resolves a URL,
 * the URL overload opens a stream, and the InputStream overload wraps it in a reader. The Reader
 * overload does the work: it registers every class descriptor, then links non-primitive fields to
 * their descriptors. Repeated loads accumulate in the same instance, and a later descriptor with
 * an equal class or element name replaces the earlier one in the maps but both stay in the list.
 */
package com.bt.platform.services.utils.xml;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Mapping {

	/**
	 * Static and shared by every instance; it describes the layout of mapping files themselves, so
	 * one load serves all Mapping objects.
	 */
	private static org.exolab.castor.mapping.Mapping castorMappingMapping = new org.exolab.castor.mapping.Mapping();
	
	static {
		try {
			// A failure here is only printed and not rethrown, so class initialization still
			// completes with the mapping as constructed.
			castorMappingMapping.loadMapping(Mapping.class.getResource("CastorMappingMapping.xml"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	private List<ClassDescriptor> classDescriptors = new ArrayList<ClassDescriptor>();
	/**
	 * Keyed by Java class name; Marshaller uses it to find the descriptor for an object's runtime
	 * class and for each class it extends.
	 */
	Map<String, ClassDescriptor> classDescriptorsByClassName = new HashMap<String, ClassDescriptor>();
	/**
	 * Keyed by element name; Unmarshaller.startElement looks up each element's local name here.
	 */
	Map<String, ClassDescriptor> classDescriptorsByXmlName = new HashMap<String, ClassDescriptor>();

	public List<ClassDescriptor> getClassDescriptors() {
		return classDescriptors;
	}

	public void setClassDescriptors(List<ClassDescriptor> classDescriptors) {
		this.classDescriptors = classDescriptors;
	}

	public void loadMapping(String fileName) {
		// The name is resolved against the context class loader, then opened as a URL (file:, jar:)
		// when no resource has it; a name that is neither yields a null URL and the
		// IllegalArgumentException below.
		URL url = Thread.currentThread().getContextClassLoader().getResource(fileName);
		if (url == null) {
			try {
				url = new URL(fileName);
			} catch (MalformedURLException e) {
				// not a URL either, so url stays null
			}
		}
		loadMapping(url);
	}

	public void loadMapping(URL url) {
		if (url == null) {
			throw new IllegalArgumentException("URL is null");
		}

		try {
			// Any failure opening or parsing the document reaches the caller as an unchecked
			// RuntimeException.
			loadMapping( url.openStream() );
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	public void loadMapping(Reader reader) {
		org.exolab.castor.xml.Unmarshaller unmarshaller = new org.exolab.castor.xml.Unmarshaller();
		try {
			unmarshaller.setMapping(castorMappingMapping);
			SAXEventProducer eventProducer = new SAXEventProducer(reader);
			// The producer records prefix declarations while Castor parses, so they can only be
			// read once unmarshal has returned.
			MappingDescriptor mappingDesc = (MappingDescriptor)unmarshaller.unmarshal(eventProducer);
			mappingDesc.setDeclaredNamespaces( eventProducer.getDeclaredNamespaces() );
			// The back-reference lets descriptors reach this Mapping's maps during marshalling.
			mappingDesc.mapping = this;
			
			List<ClassDescriptor> cds = mappingDesc.getClassDescriptors();
			for (int i = 0; i < cds.size(); i++) {
				ClassDescriptor cd = cds.get(i);
				cd.mappingDescriptor = mappingDesc;
				cd.validate();

				classDescriptors.add(cd);
				if (cd.className != null) {
					classDescriptorsByClassName.put(cd.className, cd);
				}

				if (cd.xmlElementName != null) {
					classDescriptorsByXmlName.put(cd.xmlElementName, cd);
				}				
			}
			
			// A second pass is needed because a field may name a class declared later in the same
			// file; only after the first loop are all of them in the map.
			for (int i = 0; i < cds.size(); i++) {
				ClassDescriptor cd = cds.get(i);
				
				for (int j = 0; j < cd.fields.size(); j++) {
					FieldDescriptor fd = cd.fields.get(j);
					if (!fd.isPrimitive ) {
						// With no descriptor yet, the field is linked by its typeName, and a name
						// with no match stays unlinked; with a descriptor but no typeName, the
						// type is taken from that descriptor's class name.
						if (fd.xmlFieldDescriptor.classDescriptor == null) {
							String fdClassName = fd.typeName;
							ClassDescriptor fieldCd = classDescriptorsByClassName.get(fdClassName);
							
							if (fieldCd != null) {
								fd.setClassDescriptor(fieldCd);
							}
							
						} else if (fd.typeName == null) {
							fd.typeName = fd.xmlFieldDescriptor.classDescriptor.className;
						}
					}
				}
				
			}
			

		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	public void loadMapping(InputStream is) {
		// The single-argument InputStreamReader decodes with the platform default charset.
		loadMapping(new InputStreamReader(is));
	}



}
