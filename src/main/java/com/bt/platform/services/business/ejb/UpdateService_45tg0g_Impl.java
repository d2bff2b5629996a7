/*
 * Extends UpdateServiceBean with the bookkeeping that WLEnterpriseBean asks for: an int method
 * state and an EJBContext, each kept in a private field behind a plain getter and setter with no
 * checks or other logic.
 */
package com.bt.platform.services.business.ejb;

import javax.ejb.EJBContext;

import weblogic.ejb.container.interfaces.EJBCreateInvoker;
import weblogic.ejb.container.interfaces.WLEnterpriseBean;

public class UpdateService_45tg0g_Impl extends UpdateServiceBean implements UpdateService_45tg0g_Intf, WLEnterpriseBean, EJBCreateInvoker {

    private int __WL_method_state;

    public int __WL_getMethodState() {
        return this.__WL_method_state;
    }

    public void __WL_setMethodState(int methodState) {
        this.__WL_method_state = methodState;
    }

    private EJBContext __WL_EJBContext;

    public EJBContext __WL_getEJBContext() {
        return this.__WL_EJBContext;
    }

    public void __WL_setEJBContext(EJBContext context) {
        this.__WL_EJBContext = context;
    }

}
