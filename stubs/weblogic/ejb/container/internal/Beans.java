/*
 * Stand-in for the WebLogic host (an application server, not rebuilt): what the homes and the invokers share:
 * creating the bean of a generated EJB object, and passing on the application exceptions a bean method threw.
 */
package weblogic.ejb.container.internal;

import java.lang.reflect.InvocationTargetException;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import weblogic.ejb.container.interfaces.Invokable;
import weblogic.ejb.container.interfaces.WLEnterpriseBean;

final class Beans {
	private Beans() {
	}

	/**
	 * Creates the bean of the generated object class X_ELOImpl or X_EOImpl: the generated bean class X_Impl, given
	 * its session context, then its ejbCreate() called. Throws what that throws.
	 */
	static Object newBean(Class<?> objectClass, SessionContext context) throws Exception {
		String name = objectClass.getName();
		Class<?> beanClass = Class.forName(name.substring(0, name.lastIndexOf('_') + 1) + "Impl", true, objectClass.getClassLoader());
		Object bean = beanClass.getDeclaredConstructor().newInstance();
		((SessionBean) bean).setSessionContext(context);
		((WLEnterpriseBean) bean).__WL_setEJBContext(context);
		try {
			beanClass.getMethod("ejbCreate").invoke(bean);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof Exception) {
				throw (Exception) e.getCause();
			}
			throw (Error) e.getCause();
		}
		return bean;
	}

	/**
	 * Rethrows what the object's __WL_handleException rethrows for t (the exceptions bean method number index
	 * declares) and returns for any other. The invoker cannot declare them, but the generated business method that
	 * called it does, so they reach its caller as declared.
	 */
	static void rethrowApplicationException(Invokable invokable, int index, Throwable t) {
		try {
			invokable.__WL_handleException(index, t);
		} catch (Throwable application) {
			Beans.<RuntimeException>sneakyThrow(application);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> void sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
