/*
 * Stand-in for the WebLogic host (an application server, not rebuilt): one call on an EJB object, as a generated
 * object hands it to the invoker. In-process the invoker needs no more than the bean, the arguments and the method's
 * index, so the method descriptor is not kept.
 */
package weblogic.ejb.container.internal;

public final class InvocationWrapper {
	private InvocationWrapper() {
	}

	public static InvocationWrapper newInstance(MethodDescriptor methodDescriptor) {
		return new InvocationWrapper();
	}
}
