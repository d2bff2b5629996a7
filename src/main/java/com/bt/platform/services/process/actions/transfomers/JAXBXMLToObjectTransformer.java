package com.bt.platform.services.process.actions.transfomers;

import java.io.StringReader;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Node;

/**
 * Transformer to convert XML to JAXB Objects
 * 
 */
public class JAXBXMLToObjectTransformer implements ObjectTransformer {

	/* (non-Javadoc)
	 * @see com.bt.platform.services.process.actions.transfomers.ObjectTransformer#transform(java.lang.Object[], java.util.Map, java.util.Map)
	 */
	@Override
	public Object[] transform(Object[] inputObject, Map<String, Class> outputObjectClasses, Map<String, Object> parameters) throws TransformationException {
		// Only the first input, a Node or an XML String, is read into the first output class.
		Class type=outputObjectClasses.values().iterator().next();
		Object input=inputObject[0];
		Source source=(input instanceof Node)? new DOMSource((Node) input) : new StreamSource(new StringReader((String) input));
		try {
			return new Object[]{JAXBContext.newInstance(type).createUnmarshaller().unmarshal(source, type).getValue()};
		} catch (JAXBException e) {
			throw new TransformationException(e, "Unable to unmarshal XML to "+type.getName());
		}
	}

}
