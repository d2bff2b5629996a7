/*
 * Castor field handler that writes a SimpleExpressionC field as its expression string and reads a
 * string back into a new SimpleExpressionC. It declares the field type as the broader Expression.
 */
package com.bt.platform.services.rules.xml.castor;

import com.bt.platform.services.rules.expression.Expression;
import com.bt.platform.services.rules.expression.SimpleExpressionC;

import org.exolab.castor.mapping.GeneralizedFieldHandler;

public class SimpleExpressionHandler extends GeneralizedFieldHandler {
	@Override
	public Object convertUponGet(Object value) {
		if (value == null) {
			return null;
		}
		SimpleExpressionC simpleExpressionC = (SimpleExpressionC) value;
		return simpleExpressionC.getExpressionValue();
	}

	@Override
	public Object convertUponSet(Object value) {
		String expression = (String) value;
		SimpleExpressionC simpleExpressionC = new SimpleExpressionC();
		simpleExpressionC.setExpressionValue(expression);
		return simpleExpressionC;
	}

	@Override
	public Class getFieldType() {
		return Expression.class;
	}

	@Override
	public Object newInstance(Object parent) {
		// No object is created here; the field value is the one built by convertUponSet.
		return null;
	}
}
