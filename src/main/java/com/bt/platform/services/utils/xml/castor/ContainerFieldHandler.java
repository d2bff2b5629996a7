/*
 * Castor field handler that lets a field be mapped through Castor's ContainerElement wrapper while
 * reading and writing the real property on the enclosing object. Reads and writes first walk up
 * any chain of ContainerElement parents to the actual owner, then go through PropertyBeanUtils by
 * the descriptor's field name; subclasses override getFieldValue and setFieldValue to change where
 * the value is stored.
 */
package com.bt.platform.services.utils.xml.castor;

import com.bt.platform.services.rules.utils.PropertyBeanUtils;

import org.exolab.castor.mapping.AbstractFieldHandler;
import org.exolab.castor.xml.util.ContainerElement;

/**
 * <pre>
 * Field descriptor file configuration :
 *  	&lt;field name="..." type="..."&gt;
 * 			&lt;handler&gt;com.bt.platform.services.utils.xml.castor.ContainerFieldHandler&lt;/handler&gt;
 * 			&lt;bind-xml&gt;
 * 				&lt;namespace&gt;...&lt;/namespace&gt;
 * 			&lt;/bind-xml&gt;
 * 		&lt;/field&gt;
 * </pre>
 */
public class ContainerFieldHandler extends AbstractFieldHandler {

    /**
     * When the field's declared type is ContainerElement, a fresh wrapper around the object is
     * returned so Castor can descend into it; any other type is read from the unwrapped owner.
     */
    @Override
    public final Object getValue(Object object) {
        if (!getFieldDescriptor().getFieldType().equals(ContainerElement.class)) {
            return getFieldValue(getParent(object));
        } else {
            ContainerElement container = new ContainerElement(object);
            container.setParent(object);
            return container;
        }
    }

    public Object newInstance(Object parent) {
        return null;
    }

    public Object newInstance(Object parent, Object[] args) {
        return null;
    }

    @Override
    public void resetValue(Object parent) {
        // NO OP
    }

    /**
     * ContainerElement values are dropped; only plain values are written, and always to the
     * unwrapped owner.
     */
    @Override
    public final void setValue(Object object, Object value) {
        if (!(value instanceof ContainerElement)) {
            setFieldValue(getParent(object), value);
        }
        // else NO OP
    }

    /**
     * Example: a ContainerElement whose parent is another ContainerElement whose parent is bean B
     * resolves to B; a non-container object is returned as is.
     */
    protected Object getParent(Object object) {
        while (object instanceof ContainerElement) {
            object = ((ContainerElement) object).getParent();
        }
        return object;
    }

    protected Object getFieldValue(Object object) {
        return PropertyBeanUtils.getValue(object, getFieldDescriptor().getFieldName());
    }

    protected void setFieldValue(Object parent, Object value) {
        PropertyBeanUtils.setValue(parent, getFieldDescriptor().getFieldName(), value);
    }

}
