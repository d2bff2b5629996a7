package com.bt.platform.services.process.actions.transfomers;

import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Node;

/**
 * Transformer based on XSLT
 * 
 */
public class XSLTTransformer implements ObjectTransformer {

	/** Classpath location of the XSLT stylesheet */
	public static final String STYLESHEET_KEY = "StyleSheet";

	/* (non-Javadoc)
	 * @see com.bt.platform.services.process.actions.transfomers.ObjectTransformer#transform(java.lang.Object[], java.util.Map, java.util.Map)
	 */
	@Override
	public Object[] transform(Object[] inputObjects, Map<String, Class> outputObjectClasses, Map<String, Object> parameters) throws TransformationException {
		// Only the first input, a Node or an XML String, is transformed by the classpath
		// stylesheet named by the StyleSheet parameter, into one XML string.
		String styleSheet=(String) parameters.get(STYLESHEET_KEY);
		URL url=(styleSheet==null)? null : Thread.currentThread().getContextClassLoader().getResource(styleSheet);
		if(url==null) throw new TransformationException("Stylesheet not found: "+styleSheet);
		Object input=inputObjects[0];
		StringWriter sw=new StringWriter();
		try {
			TransformerFactory factory=TransformerFactory.newInstance();
			factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			factory.newTransformer(new StreamSource(url.toString())).transform(
					(input instanceof Node)? new DOMSource((Node) input) : new StreamSource(new StringReader((String) input)),
					new StreamResult(sw));
		} catch (TransformerException e) {
			throw new TransformationException(e, "Unable to transform with "+styleSheet);
		}
		return new Object[]{sw.toString()};
	}

}
