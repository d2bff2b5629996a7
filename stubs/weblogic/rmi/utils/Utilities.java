/*
 * Stand-in for the WebLogic host (an application server, not rebuilt): numbers the methods of a remote object the way
 * its generated stub and skeleton do.
 */
package weblogic.rmi.utils;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;

public final class Utilities {
	private Utilities() {
	}

	/**
	 * The methods of the remote interfaces (with those they extend), each signature once, ordered by name and then by
	 * parameter type names; e.g. allocateEJBObject() before allocateEJBObject(java.lang.Object).
	 */
	public static Method[] getRemoteRMIMethods(Class<?>[] interfaces) {
		Map<String, Method> methods = new TreeMap<String, Method>();
		for (Class<?> remoteInterface : interfaces) {
			for (Method method : remoteInterface.getMethods()) {
				if (!Modifier.isStatic(method.getModifiers())) {
					StringJoiner signature = new StringJoiner(",", method.getName() + "(", ")");
					for (Class<?> parameter : method.getParameterTypes()) {
						signature.add(parameter.getName());
					}
					methods.putIfAbsent(signature.toString(), method);
				}
			}
		}
		return methods.values().toArray(new Method[0]);
	}
}
