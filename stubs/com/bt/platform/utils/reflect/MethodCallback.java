/*
 * Stand-in for the maker's utilities library (not served by any registry): the handler that a proxy made by
 * ReflectUtils calls for every intercepted method, with the proxy, the method and the call's arguments.
 */
package com.bt.platform.utils.reflect;

public interface MethodCallback {
	Object invoke(Object object, MethodProxy method, Object[] parameters) throws Throwable;
}
