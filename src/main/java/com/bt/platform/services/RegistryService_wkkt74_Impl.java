/*
 * Extends the registry bean with the per-instance state the WebLogic container keeps for it: an
 * integer method state and the EJBContext, each exposed through a getter and setter pair that
 * stores and returns the value unchanged.
 */
package com.bt.platform.services;

import javax.ejb.EJBContext;

import weblogic.ejb.container.interfaces.EJBCreateInvoker;
import weblogic.ejb.container.interfaces.WLEnterpriseBean;

public class RegistryService_wkkt74_Impl extends RegistryServiceBean implements RegistryService_wkkt74_Intf, WLEnterpriseBean, EJBCreateInvoker{
    private int __WL_method_state;
    private EJBContext __WL_EJBContext;
    
    public int __WL_getMethodState(){
        return __WL_method_state;
    }
    
    public void __WL_setMethodState(int methodState){
        __WL_method_state = methodState;
    }
    
    public EJBContext __WL_getEJBContext(){
        return __WL_EJBContext;
    }
    
    public void __WL_setEJBContext(EJBContext ctx){
        __WL_EJBContext = ctx;
    }
}
