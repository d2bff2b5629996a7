package com.bt.platform.services.process.actions.transfomers;

import java.util.Map;

/**
 * Transformer based on XSLT
 * 
 */
public class XSLTTransformer implements ObjectTransformer {

	/* (non-Javadoc)
	 * @see com.bt.platform.services.process.actions.transfomers.ObjectTransformer#transform(java.lang.Object[], java.util.Map, java.util.Map)
	 */
	@Override
	public Object[] transform(Object[] inputObjects, Map<String, Class> outputObjectClasses, Map<String, Object> parameters) throws TransformationException {
		// Returns null, so TransformObjectTransitionAction fails reading the result length if this
		// transformer is configured.
		return null;
	}

}
