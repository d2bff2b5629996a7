/*
 * Stand-in for the WebLogic host (an application server, not rebuilt): a reference to a remote object. In-process it
 * holds the object itself and its generated skeleton: a stub's call runs the skeleton's case for the method (the
 * method's number among the remote interfaces' methods, as Utilities.getRemoteRMIMethods orders them) on the
 * caller's thread. Arguments and results are passed as they are, not copied.
 */
package weblogic.rmi.extensions.server;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import weblogic.rmi.internal.Skeleton;
import weblogic.rmi.internal.Stub;
import weblogic.rmi.utils.Utilities;

public final class RemoteReference {
	private static final AtomicInteger OBJECT_IDS = new AtomicInteger();

	private final Object target;
	private final Skeleton skeleton;
	private final Class<?>[] interfaces;
	private final List<Method> methods;
	private final int objectID = OBJECT_IDS.incrementAndGet();

	public RemoteReference(Object target, Skeleton skeleton, Class<?>... interfaces) {
		this.target = target;
		this.skeleton = skeleton;
		this.interfaces = interfaces.clone();
		this.methods = Arrays.asList(Utilities.getRemoteRMIMethods(interfaces));
	}

	public Object invoke(Stub stub, RuntimeMethodDescriptor descriptor, Object[] args, Method method) throws Exception {
		return skeleton.invoke(methods.indexOf(method), args, target);
	}

	public int getObjectID() {
		return objectID;
	}

	public Class<?>[] getInterfaces() {
		return interfaces.clone();
	}
}
