package com.bt.platform.services.process.actions.transfomers;

import java.io.StringWriter;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

/**
 * Transformer to convert JAXB Objects to XML
 * 
 */
public class JAXBObjectToXMLTransformer implements ObjectTransformer {

	/* (non-Javadoc)
	 * @see com.bt.platform.services.process.actions.transfomers.ObjectTransformer#transform(java.lang.Object[], java.util.Map, java.util.Map)
	 */
	@Override
	public Object[] transform(Object[] inputObjects, Map<String, Class> outputObjectClasses, Map<String, Object> parameters) throws TransformationException {
		// Only the first input object is marshalled, into one XML string.
		StringWriter sw=new StringWriter();
		try {
			JAXBContext.newInstance(inputObjects[0].getClass()).createMarshaller().marshal(inputObjects[0], sw);
		} catch (JAXBException e) {
			throw new TransformationException(e, "Unable to marshal "+inputObjects[0].getClass().getName());
		}
		return new Object[]{sw.toString()};
	}

}
