/*
 * Container field handler that stores the field as a named custom field on the owning object
 * instead of a bean property. It keeps ContainerElement unwrapping from ContainerFieldHandler and
 * replaces only the storage step, using the descriptor's field name as the custom field key.
 */
package com.bt.platform.services.utils.xml.castor;

import com.bt.platform.domain.model.CustomFieldSupport;

public class SetCustomFieldFieldHandler extends ContainerFieldHandler {
    @Override
    protected void setFieldValue(Object parent, Object value) {
        // An owner that does not implement CustomFieldSupport fails with IllegalArgumentException,
        // on reads as well as writes.
        if (parent instanceof CustomFieldSupport) {
            CustomFieldSupport customField = (CustomFieldSupport) parent;
            customField.addCustomField(getFieldDescriptor().getFieldName(), value);
        } else {
            throw new IllegalArgumentException(
                "Cannot set a custom field into this class, Object sould implement #CustomFieldSupport");
        }
    }

    @Override
    protected Object getFieldValue(Object parent) {
        if (parent instanceof CustomFieldSupport) {
            CustomFieldSupport customField = (CustomFieldSupport) parent;
            return customField.getCustomFieldValue(getFieldDescriptor().getFieldName());
        } else {
            throw new IllegalArgumentException(
                "Cannot get a custom field from this class, Object sould implement #CustomFieldSupport");
        }
    }

    @Override
    public Object newInstance(Object parent) {
        return null;
    }

    @Override
    public Object newInstance(Object parent, Object[] args) {
        return null;
    }

    @Override
    public void resetValue(Object parent) {
        // NO OP
    }
}
