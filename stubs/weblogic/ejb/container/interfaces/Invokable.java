/*
 * Stand-in for the WebLogic host (an application server, not rebuilt): what a generated EJB object gives the invoker:
 * the call of bean method number methodIndex on the bean, and the sorting of what it threw (rethrows the exceptions
 * the business method declares, returns for any other).
 */
package weblogic.ejb.container.interfaces;

public interface Invokable {
	Object __WL_invoke(Object bean, Object[] args, int methodIndex) throws Throwable;

	void __WL_handleException(int methodIndex, Throwable t) throws Throwable;
}
