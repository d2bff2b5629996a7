package com.bt.platform.services.process.actions.transfomers;

import java.util.Map;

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
		// Returns null, so TransformObjectTransitionAction fails reading the result length if this
		// transformer is configured.
		return null;
	}

}
