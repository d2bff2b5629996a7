/*
 * Marshals only the first input object with Castor into one XML string, using the mapping file
 * named by the MappingFile parameter when one is given.
 */
package com.bt.platform.services.process.actions.transfomers;

import com.bt.platform.services.utils.xml.castor.CastorUtils;
import com.bt.platform.utils.utilities.StringUtils;

import java.io.StringWriter;
import java.util.Map;

/**
 * Default transformer that uses castor to convert object to xml
 * 
 */
public class ObjectToXMLTransformer implements ObjectTransformer {

	/* (non-Javadoc)
	 * @see com.bt.platform.services.process.actions.transfomers.ObjectTransformer#transform(java.lang.Object[], java.util.Map, java.util.Map)
	 */
	@Override
	public Object[] transform(Object[] inputObjects, Map<String, Class> outputObjectClasses, Map<String, Object> parameters) throws TransformationException {
		StringWriter sw=new StringWriter();
		String mappingFile=(String) parameters.get("MappingFile");
		String marshalAsDocument=(String) parameters.get("MarshalAsDocument");
		// marshalDocument keeps its default of true when StringUtils.isEmpty judges
		// MarshalAsDocument empty; otherwise parseBoolean sets it, so any text other than true, in
		// any case, gives false.
		boolean marshalDocument=true;
		if(!StringUtils.isEmpty(marshalAsDocument)){
			marshalDocument=Boolean.parseBoolean(marshalAsDocument);
		}
		if(mappingFile==null){
			CastorUtils.marshal(inputObjects[0],sw,marshalDocument);
		}else{
			CastorUtils.marshal(mappingFile,inputObjects[0],sw,marshalDocument);
		}
		return new Object[]{sw.toString()};
	}

}
