/*
 * Lists the methods the container calls on a registry bean instance: the twelve business methods
 * that __WL_invoke dispatches to, the session lifecycle callbacks ejbCreate, ejbActivate,
 * ejbPassivate, ejbRemove and setSessionContext, and getContextVariable.
 * RegistryService_wkkt74_Impl satisfies it by inheriting these methods from RegistryServiceBean
 * and its superclasses.
 */
package com.bt.platform.services;

import com.bt.platform.services.business.BusinessService;
import com.bt.platform.services.business.CreateService;
import com.bt.platform.services.business.FetchService;
import com.bt.platform.services.business.RemoveService;
import com.bt.platform.services.business.UpdateService;
import com.bt.platform.services.persistence.PersistenceService;
import com.bt.platform.services.utils.xml.XMLMarshaller;
import com.bt.platform.services.utils.xml.XMLUnmarshaller;

import javax.ejb.SessionContext;
import javax.transaction.TransactionManager;

import weblogic.ejb.container.interfaces.WLEnterpriseBean;

public interface RegistryService_wkkt74_Intf extends WLEnterpriseBean{
    public RemoveService getRemoveService(java.lang.String p0);
    
    public void ejbActivate();
    
    public void ejbRemove();
    
    public FetchService getFetchService(java.lang.String p0);
    
    /**
     * Listed alongside the business methods, so env-entries can also be read through this view of
     * the bean.
     */
    public java.lang.Object getContextVariable(java.lang.String variableName);
    
    public TransactionManager getTransactionManager(java.lang.String lookupName);
    
    public PersistenceService getPersistenceService(java.lang.String p0);
    
    public PersistenceService getPersistenceService(java.lang.String p0, java.lang.String p1);
    
    public UpdateService getUpdateService(java.lang.String p0);
    
    public Service getService(java.lang.String p0, java.lang.Class[] p1, java.lang.Object[] p2);
    
    public Service getService(java.lang.String p0);
    
    public XMLMarshaller getXMLMarshaller(java.lang.String p0);
    
    public void setSessionContext(SessionContext p0);
    
    public BusinessService getBusinessService(java.lang.String p0);
    
    public CreateService getCreateService(java.lang.String p0);
    
    public void ejbCreate();
    
    public XMLUnmarshaller getXMLUnMarshaller(java.lang.String p0);
    
    public void ejbPassivate();
}
