/*
 * Stand-in for the WebLogic host (an application server, not rebuilt): describes a method of an EJB's client view.
 * The generated classes pass one with each call; a generated home reads the method from it when it sorts an
 * exception of ejbCreate.
 */
package weblogic.ejb.container.internal;

import java.lang.reflect.Method;

public final class MethodDescriptor {
	private final Method method;

	public MethodDescriptor(Method method) {
		this.method = method;
	}

	public Method getMethod() {
		return method;
	}
}
