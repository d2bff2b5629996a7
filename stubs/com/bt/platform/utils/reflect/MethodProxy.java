/*
 * Stand-in for the maker's utilities library (not served by any registry): the intercepted method as handed to a
 * MethodCallback; wraps the java.lang.reflect.Method that cglib reports.
 */
package com.bt.platform.utils.reflect;

import java.lang.reflect.Method;

public class MethodProxy {
	private final Method method;

	public MethodProxy(Method method) {
		this.method = method;
	}

	/** The intercepted method, as declared by the proxied class or interface. */
	public Method getMethod() {
		return method;
	}

	public String getMethodName() {
		return method.getName();
	}
}
