/*
 * Adapts an arbitrary object to the DynamicMBean interface by reflection. Attribute reads and
 * writes go through commons-beanutils property access on the decapitalized attribute name.
 * Operations go to the public method whose parameter types equal the runtime classes of the
 * arguments. getMBeanInfo derives attributes, constructors and operations from the object's public
 * methods by get/is/set naming, and reflection failures are translated into JMX exception types.
 */
package com.bt.platform.services.utils.jmx;

import java.beans.Introspector;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.ReflectionException;

import org.apache.commons.beanutils.PropertyUtils;

public class DynamicJMXMBean implements DynamicMBean {

	private Object mBean;

	/**
	 * The wrapped object is fixed at construction, and a null target is refused, so no later call
	 * needs to check it.
	 */
	public DynamicJMXMBean(Object mBean) {
		if (mBean == null) {
			throw new IllegalArgumentException("mBean is null");
		}
		this.mBean = mBean;
	}

	@Override
	public Object getAttribute(String attributeName)
			throws AttributeNotFoundException, MBeanException,
			ReflectionException {
		try {
			// Introspector.decapitalize turns "Timeout" into "timeout" but leaves names whose
			// first two letters are capitals, such as "URL", unchanged. An exception thrown inside
			// the getter arrives as InvocationTargetException and becomes MBeanException, while a
			// missing getter becomes AttributeNotFoundException.
			return PropertyUtils.getProperty(mBean, Introspector.decapitalize(attributeName));
		} catch (Exception e) {
			if (e instanceof InvocationTargetException) {
				throw new MBeanException(e);
			}
			if (e instanceof NoSuchMethodException) {
				throw new AttributeNotFoundException(attributeName);
			}
			throw new ReflectionException(e);
		}
	}

	@Override
	public void setAttribute(Attribute attribute)
			throws AttributeNotFoundException, InvalidAttributeValueException,
			MBeanException, ReflectionException {
		try {
			// Uses the same name handling and exception mapping as getAttribute, applied to the
			// property's setter.
			PropertyUtils.setProperty(mBean, Introspector.decapitalize(attribute.getName()),
					attribute.getValue());
		} catch (Exception e) {
			if (e instanceof InvocationTargetException) {
				throw new MBeanException(e);
			}
			if (e instanceof NoSuchMethodException) {
				throw new AttributeNotFoundException(attribute.getName());
			}
			throw new ReflectionException(e);
		}

	}

	@Override
	public AttributeList getAttributes(String[] attrNames) {
		AttributeList list = new AttributeList();

		for (int i = 0; i < attrNames.length; i++) {
			Object value = null;
			// A single unreadable name aborts the whole call with a RuntimeException instead of
			// leaving that attribute out of the list.
			try {
				value = this.getAttribute(attrNames[i]);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			Attribute attr = new Attribute(attrNames[i], value);
			list.add(attr);
		}

		return list;
	}

	@Override
	public AttributeList setAttributes(AttributeList attrs) {
		// Applies each attribute in order. A failure stops at that attribute with the earlier ones
		// already applied; on success the input list is returned as the list of values set.
		for (int i = 0; i < attrs.size(); i++) {
			Attribute attr = (javax.management.Attribute) attrs.get(i);
			try {
				this.setAttribute(attr);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}

		}
		return attrs;
	}

	@Override
	public Object invoke(String operation, Object[] args, String[] signature)
			throws MBeanException, ReflectionException {

		// A null argument array is treated as a call to a no-argument method.
		if (args == null) {
			args = new Object[0];
		}
		Class[] types = new Class[args.length];
		for (int i = 0; i < args.length; i++) {
			// The incoming signature is not consulted. Class.getMethod matches exact parameter
			// types, so an Integer argument finds a method declared with Integer but not one
			// declared with int or Number.
			types[i] = args[i].getClass();
		}

		try {
			// An exception thrown by the target method itself arrives as InvocationTargetException
			// and is reported as MBeanException.
			return mBean.getClass().getMethod(operation, types).invoke(mBean, args);
		} catch (Exception e) {
			if (e instanceof NoSuchMethodException) {
				throw new ReflectionException(e);
			} else {
				throw new MBeanException(e);
			}
		}
	}

	@Override
	public MBeanInfo getMBeanInfo() {
		String className = mBean.getClass().getName();
		String description = mBean.getClass().getName();

		List<MBeanOperationInfo> mBeanOps = new ArrayList<MBeanOperationInfo>();

		Constructor[] constructors = mBean.getClass().getConstructors();
		MBeanConstructorInfo[] constructorInfos = new MBeanConstructorInfo[constructors.length];
		for (int i = 0; i < constructors.length; i++) {
			Constructor constructor = constructors[i];
			constructorInfos[i] = new MBeanConstructorInfo(constructor
					.getName(), constructor);
		}

		// Getters and setters are paired by the name left after the prefix, so getTimeout and
		// setTimeout both feed the attribute "Timeout". If both getX and isX exist, whichever
		// comes later in the array from getMethods becomes the getter.
		Method[] methods = mBean.getClass().getMethods();
		Map<String, AttributeInfo> attributeInfos = new HashMap<String, AttributeInfo>();

		for (int i = 0; i < methods.length; i++) {
			Method method = methods[i];
			String methodName = method.getName();
			// Any no-argument "is" method and any no-argument non-void "get" method counts as a getter. getMethods
			// includes Object's methods, so getClass yields an attribute "Class" and toString,
			// hashCode, wait and notify become operations.
			if ((methodName.startsWith("is")
					|| (methodName.startsWith("get")
					&& method.getReturnType() != null
					&& !method.getReturnType().equals(void.class)))
					&& method.getParameterTypes().length == 0) {
				// getter
				String attributeName = null;
				if (methodName.startsWith("get")) {
					attributeName = methodName.substring(3, methodName.length());
				} else {
					attributeName = methodName.substring(2, methodName.length());
				}
				AttributeInfo attrInfo = attributeInfos.get(attributeName);
				if (attrInfo == null) {
					attrInfo = new AttributeInfo();
					attributeInfos.put(attributeName, attrInfo);
				}
				attrInfo.getMethod = method;
			} else if (methodName.startsWith("set")
					&& method.getParameterTypes().length == 1
					&& (method.getReturnType() == null || method.getReturnType().equals(void.class))) {
				// setter
				String attributeName = methodName.substring(3, methodName
						.length());
				AttributeInfo attrInfo = attributeInfos.get(attributeName);
				if (attrInfo == null) {
					attrInfo = new AttributeInfo();
					attributeInfos.put(attributeName, attrInfo);
				}
				attrInfo.setMethod = method;
			} else {
				// operation
				MBeanOperationInfo operationInfo = new MBeanOperationInfo(
						methodName, method);
				mBeanOps.add(operationInfo);
			}
		}

		MBeanAttributeInfo[] attrsInfo = new MBeanAttributeInfo[attributeInfos
				.size()];
		int i = 0;
		for (Map.Entry<String, AttributeInfo> entry : attributeInfos.entrySet()) {
			String attrName = entry.getKey();
			AttributeInfo attrInfo = entry.getValue();
			try {
				// MBeanAttributeInfo rejects a getter and setter whose types disagree. That slot
				// is then left out of the array.
				attrsInfo[i] = new MBeanAttributeInfo(attrName, attrName,
						attrInfo.getMethod, attrInfo.setMethod);
				i++;
			} catch (Exception e) {
			}
		}
		// Trims the unused tail left by rejected attributes; for example, 5 collected names with
		// one rejected give an array of 4.
		attrsInfo = Arrays.copyOf(attrsInfo, i);

		// MBeanInfo treats a null notification array as empty.
		MBeanNotificationInfo[] notificationInfos = null;

		return new MBeanInfo(className, description, attrsInfo,
				constructorInfos, mBeanOps.toArray(new MBeanOperationInfo[0]),
				notificationInfos);
	}

	/**
	 * Holds the getter and setter collected for one attribute name. Either may stay null, giving a
	 * write-only or read-only attribute.
	 */
	static class AttributeInfo {
		private Method getMethod;
		private Method setMethod;
	};

}
