/*
 * Unmarshals the first input, a DOM Node or an XML string, into one object with Castor, using the
 * mapping file named by MappingFile when one is present.
 */
package com.bt.platform.services.process.actions.transfomers;

import com.bt.platform.services.utils.xml.castor.CastorUtils;

import java.io.StringReader;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * Default transformer that uses castor to convert xml to object
 * 
 */
public class XMLToObjectTransformer implements ObjectTransformer {

    /*
     * (non-Javadoc)
     * 
     * @see com.bt.platform.services.process.actions.transfomers.ObjectTransformer#transform(java.lang.Object[],
     *      java.util.Map, java.util.Map)
     */
    @Override
    public Object[] transform(Object[] inputs, Map<String, Class> outputObjectClasses,
                              Map<String, Object> parameters) throws TransformationException {
        String mappingFile=(String) parameters.get("MappingFile");
        Object input=inputs[0];
        Object result=null;
        // A Node is unmarshalled directly; any other input is cast to String and read through a
        // StringReader.
        if (input instanceof Node) {
            Node inputNode=(Node) input;
            result= (mappingFile==null)? CastorUtils.unmarshal(inputNode)
                    : CastorUtils.unmarshal(mappingFile, inputNode);
        }else {
            String inputString=(String) input;
            result= (mappingFile==null)? CastorUtils.unmarshal(new StringReader(inputString))
                    : CastorUtils.unmarshal(mappingFile, new StringReader(inputString));
        }
       
        // A null result from Castor becomes a TransformationException, so this transformer never
        // returns a null output.
        if(result==null) throw new TransformationException("Unable to unmarshall XML/Document ");
        
        return new Object[]{result};
    }

}
