/*
 * Stand-in for the maker's utilities library (not served by any registry): calls methods and constructors by name;
 * hands on to commons-beanutils' MethodUtils and ConstructorUtils. A null argument array means no arguments.
 */
package com.bt.platform.utils.beanutils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.apache.commons.beanutils.ConstructorUtils;

public final class MethodUtils {
	private MethodUtils() {
	}

	/** Calls the method whose parameter types accept the arguments (widening and boxing allowed). */
	public static Object invoke(Object object, String methodName, Object[] args)
			throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		return org.apache.commons.beanutils.MethodUtils.invokeMethod(object, methodName, args);
	}

	public static Object invoke(Object object, String methodName, Object[] args, Class<?>[] parameterTypes)
			throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		return org.apache.commons.beanutils.MethodUtils.invokeMethod(object, methodName, args, parameterTypes);
	}

	/** Calls the method whose parameter types are exactly the arguments' classes. */
	public static Object invokeExact(Object object, String methodName, Object[] args)
			throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		return org.apache.commons.beanutils.MethodUtils.invokeExactMethod(object, methodName, args);
	}

	public static Object invokeExact(Object object, String methodName, Object[] args, Class<?>[] parameterTypes)
			throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		return org.apache.commons.beanutils.MethodUtils.invokeExactMethod(object, methodName, args, parameterTypes);
	}

	/** Calls the static method whose parameter types accept the arguments; a null one matches any non-primitive type. */
	public static Object invokeStatic(Class<?> clazz, String methodName, Object[] args)
			throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		if (args != null && Arrays.asList(args).contains(null)) {
			for (Method method : clazz.getMethods()) {
				if (method.getName().equals(methodName) && accepts(method.getParameterTypes(), args)) {
					return method.invoke(null, args);
				}
			}
		}
		return org.apache.commons.beanutils.MethodUtils.invokeStaticMethod(clazz, methodName, args);
	}

	private static boolean accepts(Class<?>[] types, Object[] args) {
		if (types.length != args.length) {
			return false;
		}
		for (int i = 0; i < args.length; i++) {
			if (args[i] == null ? types[i].isPrimitive()
					: !org.apache.commons.beanutils.MethodUtils.isAssignmentCompatible(types[i], args[i].getClass())) {
				return false;
			}
		}
		return true;
	}

	public static Object invokeStatic(Class<?> clazz, String methodName, Object[] args, Class<?>[] parameterTypes)
			throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		return org.apache.commons.beanutils.MethodUtils.invokeStaticMethod(clazz, methodName, args, parameterTypes);
	}

	public static Object invokeStaticExact(Class<?> clazz, String methodName, Object[] args)
			throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		return org.apache.commons.beanutils.MethodUtils.invokeExactStaticMethod(clazz, methodName, args);
	}

	public static Object invokeStaticExact(Class<?> clazz, String methodName, Object[] args,
			Class<?>[] parameterTypes) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		return org.apache.commons.beanutils.MethodUtils.invokeExactStaticMethod(clazz, methodName, args,
				parameterTypes);
	}

	/** Creates an instance with the constructor whose parameter types accept the arguments. */
	public static Object invokeConstructor(Class<?> clazz, Object[] args) throws NoSuchMethodException,
			IllegalAccessException, InvocationTargetException, InstantiationException {
		return ConstructorUtils.invokeConstructor(clazz, args);
	}
}
