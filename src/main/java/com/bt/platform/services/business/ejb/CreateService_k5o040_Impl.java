/*
 * Extends CreateServiceBean with a method-state integer and an EJBContext, which four plain
 * accessors store and return unchanged; all create behaviour comes from the superclass.
 */
package com.bt.platform.services.business.ejb;

import javax.ejb.EJBContext;

import weblogic.ejb.container.interfaces.EJBCreateInvoker;
import weblogic.ejb.container.interfaces.WLEnterpriseBean;

public class CreateService_k5o040_Impl extends CreateServiceBean implements CreateService_k5o040_Intf, WLEnterpriseBean, EJBCreateInvoker {
  private int __WL_method_state;
  private EJBContext __WL_EJBContext;
  public  int __WL_getMethodState() {
    return __WL_method_state;
  }
  public  void __WL_setMethodState(int state) {
    __WL_method_state=state;
  }
  public  EJBContext __WL_getEJBContext() {
    return __WL_EJBContext;
  }
  public  void __WL_setEJBContext(EJBContext ejbc) {
    __WL_EJBContext=ejbc;
  }
}
