/*
 * Stand-in for the WebLogic host (an application server, not rebuilt): the container state a generated bean class
 * (X_Impl) keeps: its method state and its EJB context, which the home sets when it creates the bean.
 */
package weblogic.ejb.container.interfaces;

import javax.ejb.EJBContext;

public interface WLEnterpriseBean {
	int __WL_getMethodState();

	void __WL_setMethodState(int methodState);

	EJBContext __WL_getEJBContext();

	void __WL_setEJBContext(EJBContext ctx);
}
