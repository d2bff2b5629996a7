/*
 * Bean implementation that adds container accessors to ProcessExecutionServiceBean: each getter
 * and setter pair reads or writes one plain field, either the EJBContext or an int method state.
 */
package com.bt.platform.services.process.ejb;

import javax.ejb.EJBContext;

import weblogic.ejb.container.interfaces.EJBCreateInvoker;
import weblogic.ejb.container.interfaces.WLEnterpriseBean;

public class ProcessExecutionServiceBean_6urfhy_Impl extends ProcessExecutionServiceBean implements ProcessExecutionServiceBean_6urfhy_Intf, WLEnterpriseBean, EJBCreateInvoker  {	
	/*
	 * WLS specific rule : must provide the following methods
	 */
	private EJBContext __WL_EJBContext;

	/**
	 * Holds whatever int the container passes to the setter. This class gives the values no
	 * meaning and does no checks on them.
	 */
	private int __WL_method_state;

	public int __WL_getMethodState() {
		return __WL_method_state;
	}

	public void __WL_setMethodState(int state) {

		this.__WL_method_state = state;
	}

	public EJBContext __WL_getEJBContext() {
		return this.__WL_EJBContext;
	}

	public void __WL_setEJBContext(EJBContext ctx) {
		this.__WL_EJBContext = ctx;
	}
}
