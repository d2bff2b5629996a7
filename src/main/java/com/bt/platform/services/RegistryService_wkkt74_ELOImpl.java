/*
 * Acts as the WebLogic local EJB object for the registry bean. Each RegistryService method packs
 * its arguments into an Object array and hands them, with an InvocationWrapper built from that
 * method's descriptor and a fixed index, to SessionLocalMethodInvoker. The container then calls
 * back __WL_invoke with the bean instance and that same index, which selects the matching bean
 * method. The EJBLocalObject methods instead pass their descriptors to the StatelessEJBLocalObject
 * superclass, and serialization of the reference is refused.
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

import java.io.Serializable;

import javax.transaction.TransactionManager;

import weblogic.ejb.EJBLocalObject;
import weblogic.ejb.container.interfaces.Invokable;
import weblogic.ejb.container.internal.InvocationWrapper;
import weblogic.ejb.container.internal.MethodDescriptor;
import weblogic.ejb.container.internal.SessionLocalMethodInvoker;
import weblogic.ejb.container.internal.StatelessEJBLocalObject;

/**
 * Final and Serializable, yet serialization is blocked by writeObject and readObject below.
 */
public final class RegistryService_wkkt74_ELOImpl extends StatelessEJBLocalObject implements RegistryServiceComponent, Serializable, EJBLocalObject, Invokable{
    /**
     * One descriptor per business and EJBLocalObject method, passed to the container on every call
     * to identify the method being run.
     */
    public static MethodDescriptor md_eo_getUpdateService_S;
    public static MethodDescriptor md_eo_getRemoveService_S;
    public static MethodDescriptor md_eo_getTransactionManager_S;
    public static MethodDescriptor md_eo_getPersistenceService_SS;
    public static MethodDescriptor md_eo_getService_S;
    public static MethodDescriptor md_eo_getFetchService_S;
    public static MethodDescriptor md_eo_getPersistenceService_S;
    public static MethodDescriptor md_eo_getCreateService_S;
    public static MethodDescriptor md_eo_getXMLMarshaller_S;
    public static MethodDescriptor md_eo_getBusinessService_S;
    public static MethodDescriptor md_eo_getService_SAClassAO;
    public static MethodDescriptor md_eo_getXMLUnMarshaller_S;
    public static MethodDescriptor md_eo_remove;
    public static MethodDescriptor md_eo_getEJBLocalHome;
    public static MethodDescriptor md_eo_getLocalHandle;
    public static MethodDescriptor md_eo_getPrimaryKey;
    public static MethodDescriptor md_eo_isIdentical_javax_ejb_EJBLocalObject;
    
    public UpdateService getUpdateService(java.lang.String p0){
        // Index 0 here must equal case 0 in __WL_invoke and __WL_handleException; the twelve
        // business methods use indexes 0 to 11, and renumbering one side without the other routes
        // calls to the wrong bean method.
        return (UpdateService)SessionLocalMethodInvoker.invoke(this, this, InvocationWrapper.newInstance(md_eo_getUpdateService_S), new Object[] {p0}, 0);
    }
    
    public PersistenceService getPersistenceService(java.lang.String p0){
        // The two getPersistenceService overloads are kept apart by their descriptors and indexes:
        // 1 for the one-argument form, 4 for the entity-and-strategy form.
        return (PersistenceService)SessionLocalMethodInvoker.invoke(this, this, InvocationWrapper.newInstance(md_eo_getPersistenceService_S), new Object[] {p0}, 1);
    }
    
    public XMLMarshaller getXMLMarshaller(java.lang.String p0){
        return (XMLMarshaller)SessionLocalMethodInvoker.invoke(this, this, InvocationWrapper.newInstance(md_eo_getXMLMarshaller_S), new Object[] {p0}, 2);
    }
    
    /**
     * The one-argument getService uses index 3 and its three-argument overload index 9; each
     * reaches the bean's matching overload.
     */
    public Service getService(java.lang.String p0){
        return (Service)SessionLocalMethodInvoker.invoke(this, this, InvocationWrapper.newInstance(md_eo_getService_S), new Object[] {p0}, 3);
    }
    
    public PersistenceService getPersistenceService(java.lang.String p0, java.lang.String p1){
        return (PersistenceService)SessionLocalMethodInvoker.invoke(this, this, InvocationWrapper.newInstance(md_eo_getPersistenceService_SS), new Object[] {p0, p1}, 4);
    }
    
    public FetchService getFetchService(java.lang.String p0){
        return (FetchService)SessionLocalMethodInvoker.invoke(this, this, InvocationWrapper.newInstance(md_eo_getFetchService_S), new Object[] {p0}, 5);
    }
    
    public BusinessService getBusinessService(java.lang.String p0){
        return (BusinessService)SessionLocalMethodInvoker.invoke(this, this, InvocationWrapper.newInstance(md_eo_getBusinessService_S), new Object[] {p0}, 6);
    }
    
    public TransactionManager getTransactionManager(java.lang.String p0){
        return (TransactionManager)SessionLocalMethodInvoker.invoke(this, this, InvocationWrapper.newInstance(md_eo_getTransactionManager_S), new Object[] {p0}, 7);
    }
    
    public CreateService getCreateService(java.lang.String p0){
        return (CreateService)SessionLocalMethodInvoker.invoke(this, this, InvocationWrapper.newInstance(md_eo_getCreateService_S), new Object[] {p0}, 8);
    }
    
    public Service getService(java.lang.String p0, java.lang.Class[] p1, java.lang.Object[] p2){
        // The three arguments travel in one array and are cast back to String, Class[] and
        // Object[] in case 9.
        return (Service)SessionLocalMethodInvoker.invoke(this, this, InvocationWrapper.newInstance(md_eo_getService_SAClassAO), new Object[] {p0, p1, p2}, 9);
    }
    
    public RemoveService getRemoveService(java.lang.String p0){
        return (RemoveService)SessionLocalMethodInvoker.invoke(this, this, InvocationWrapper.newInstance(md_eo_getRemoveService_S), new Object[] {p0}, 10);
    }
    
    public XMLUnmarshaller getXMLUnMarshaller(java.lang.String p0){
        return (XMLUnmarshaller)SessionLocalMethodInvoker.invoke(this, this, InvocationWrapper.newInstance(md_eo_getXMLUnMarshaller_S), new Object[] {p0}, 11);
    }
    
    /**
     * Runs on the bean instance the container supplies, cast to RegistryService_wkkt74_Intf; args
     * must hold the values packed by the matching public method, in the same order.
     */
    public java.lang.Object __WL_invoke(java.lang.Object ejb, java.lang.Object[] args, int methodIndex)
    throws java.lang.Throwable{
        // Each args element is cast back to its declared parameter type, so a mismatched index and
        // array would throw ClassCastException or ArrayIndexOutOfBoundsException here.
        switch(methodIndex){
            case 0:
                return ((RegistryService_wkkt74_Intf)ejb).getUpdateService((java.lang.String)args[0]);
            case 1:
                return ((RegistryService_wkkt74_Intf)ejb).getPersistenceService(
                                (java.lang.String)args[0]);
            case 2:
                return ((RegistryService_wkkt74_Intf)ejb).getXMLMarshaller(
                                (java.lang.String)args[0]);
            case 3:
                return ((RegistryService_wkkt74_Intf)ejb).getService((java.lang.String)args[0]);
            case 4:
                return ((RegistryService_wkkt74_Intf)ejb).getPersistenceService(
                                (java.lang.String)args[0], (java.lang.String)args[1]);
            case 5:
                return ((RegistryService_wkkt74_Intf)ejb).getFetchService((java.lang.String)args[0]);
            case 6:
                return ((RegistryService_wkkt74_Intf)ejb).getBusinessService(
                                (java.lang.String)args[0]);
                
            case 7:
                return ((RegistryService_wkkt74_Intf)ejb).getTransactionManager((java.lang.String)args[0]);
            case 8:
                return ((RegistryService_wkkt74_Intf)ejb).getCreateService((java.lang.String)args[0]);
            case 9:
                return ((RegistryService_wkkt74_Intf)ejb).getService((java.lang.String)args[0],
                                (java.lang.Class[])args[1], (java.lang.Object[])args[2]);
            case 10:
                return ((RegistryService_wkkt74_Intf)ejb).getRemoveService(
                                (java.lang.String)args[0]);
            case 11:
                return ((RegistryService_wkkt74_Intf)ejb).getXMLUnMarshaller(
                                (java.lang.String)args[0]);
        }
        // Reached only for an index outside 0 to 11, since every case returns.
        throw new java.lang.IllegalArgumentException("No method found for index : " + methodIndex);
    }    
    
    public void __WL_handleException(int methodIndex, java.lang.Throwable e)
    throws java.lang.Throwable{
        // Every known index falls through to a break, so no method maps an exception here; only an
        // unknown index throws.
        switch(methodIndex){
            case 0:
                break;
            case 1:
                break;
            case 2:
                break;
            case 3:
                break;
            case 4:
                break;
            case 5:
                break;
            case 6:
                break;
            case 7:
                break;
            case 8:
                break;
            case 9:
                break;
            case 10:
                break;
            case 11:
                break;
            default:
                throw new java.lang.IllegalArgumentException(
                                "No method found for index : " + methodIndex);
        }
    }
    
    public void remove()
    throws javax.ejb.RemoveException{
        // Removal delegates to StatelessEJBLocalObject with its own descriptor instead of using
        // the index dispatch.
        super.remove(md_eo_remove);
    }
    
    public javax.ejb.EJBLocalHome getEJBLocalHome()
    throws javax.ejb.EJBException{
        // The home, handle and primary key calls likewise go through the superclass, each with its
        // own descriptor.
        return super.getEJBLocalHome(md_eo_getEJBLocalHome);
    }
    
    public weblogic.ejb20.interfaces.LocalHandle getLocalHandle()
    throws javax.ejb.EJBException{
        return super.getLocalHandle(md_eo_getLocalHandle);
    }
    
    public java.lang.Object getPrimaryKey()
    throws javax.ejb.EJBException{
        return super.getPrimaryKey(md_eo_getPrimaryKey);
    }
    
    public boolean isIdentical(javax.ejb.EJBLocalObject p0)
    throws javax.ejb.EJBException{
        // The other local object is passed to the superclass together with this method's
        // descriptor for the identity check.
        return super.isIdentical(md_eo_isIdentical_javax_ejb_EJBLocalObject, p0);
    }
    
    public void operationsComplete(){
    }
    
    private void writeObject(java.io.ObjectOutputStream out)
    throws java.io.IOException{
        // Serializing or deserializing this local reference always throws EJBException, so it
        // cannot be written to or read from a stream.
        throw new javax.ejb.EJBException(
                        "Attempt to pass a reference to an EJBLocalObject to a remote client. A local EJB component may only be accessed by clients co-located in the same ear or standalone jar file.");
    }
    
    private void readObject(java.io.ObjectInputStream in)
    throws java.io.IOException, java.lang.ClassNotFoundException{
        throw new javax.ejb.EJBException(
                        "Attempt to pass a reference to an EJBLocalObject to a remote client. A local EJB component may only be accessed by clients co-located in the same ear or standalone jar file.");
    }
}
