/*
 * Castor field handler that writes a BooleanOperatorC field as its plain string value when
 * marshalling, and builds a new BooleanOperatorC from that string when unmarshalling.
 */
package com.bt.platform.services.rules.xml.castor;

import com.bt.platform.services.rules.BooleanOperatorC;

import org.exolab.castor.mapping.GeneralizedFieldHandler;

public class BooleanOperatorHandler extends GeneralizedFieldHandler {
    @Override
    public Object convertUponGet(Object value) {
        if (value == null) {
            return null;
        }
        BooleanOperatorC operator = (BooleanOperatorC) value;
        return operator.getOperatorValue();
    }

    @Override
    public Object convertUponSet(Object value) {
        // A value that is not a String fails the cast with ClassCastException.
        BooleanOperatorC operator = new BooleanOperatorC();
        operator.setOperatorValue((String) value);
        return operator;
    }

    @Override
    public Class getFieldType() {
        return BooleanOperatorC.class;
    }
}
