/*
 * Stand-in for the maker's utilities library (not served by any registry): builds proxies with cglib's Enhancer
 * whose every method call goes to a MethodCallback (finalize excepted, so garbage collection never reaches it).
 */
package com.bt.platform.utils.reflect;

import java.lang.reflect.Method;

import net.sf.cglib.proxy.Callback;
import net.sf.cglib.proxy.CallbackFilter;
import net.sf.cglib.proxy.Enhancer;
import net.sf.cglib.proxy.MethodInterceptor;
import net.sf.cglib.proxy.NoOp;

public final class ReflectUtils {
	private static final CallbackFilter SKIP_FINALIZE = new CallbackFilter() {
		public int accept(Method method) {
			return method.getName().equals("finalize") && method.getParameterTypes().length == 0 ? 1 : 0;
		}
	};

	private ReflectUtils() {
	}

	/** A proxy extending the class (or implementing it, for an interface). */
	public static Object newProxyInstance(Class<?> clazz, MethodCallback callback) {
		return newProxyInstance(clazz, null, callback);
	}

	/**
	 * A proxy extending superClass (may be null: Object) and implementing the interfaces (may be null). The
	 * superclass needs a constructor without arguments.
	 */
	public static Object newProxyInstance(Class<?> superClass, Class<?>[] interfaces, final MethodCallback callback) {
		Enhancer enhancer = new Enhancer();
		if (superClass != null) {
			enhancer.setSuperclass(superClass);
		}
		if (interfaces != null && interfaces.length > 0) {
			if (superClass != null && superClass.isInterface()) {
				Class<?>[] all = new Class<?>[interfaces.length + 1];
				all[0] = superClass;
				System.arraycopy(interfaces, 0, all, 1, interfaces.length);
				interfaces = all;
			}
			enhancer.setInterfaces(interfaces);
		}
		MethodInterceptor interceptor = (object, method, args, cglibProxy) -> callback.invoke(object,
				new MethodProxy(method), args);
		enhancer.setCallbackFilter(SKIP_FINALIZE);
		enhancer.setCallbacks(new Callback[] { interceptor, NoOp.INSTANCE });
		return enhancer.create();
	}
}
