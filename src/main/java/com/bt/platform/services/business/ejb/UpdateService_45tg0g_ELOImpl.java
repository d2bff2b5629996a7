/*
 * Acts as the local object callers hold for the update service: each updateEntity overload packs
 * its arguments into an array and hands them, with its own descriptor and a fixed index, to
 * SessionLocalMethodInvoker, and __WL_invoke and __WL_handleException are keyed by that same
 * index. Index 0 is updateEntity(Entity), 1 the workflow-message form and 2 updateEntity(Entity,
 * boolean), so the proxy methods and both switches must keep this numbering in step. Lifecycle
 * calls go to the StatelessEJBLocalObject base with their own descriptors, and serialization is
 * refused.
 */
package com.bt.platform.services.business.ejb;

import com.bt.platform.domain.model.Entity;
import com.bt.platform.domain.workflow.EntityWorkflowMessage;
import com.bt.platform.services.exceptions.FinderException;
import com.bt.platform.services.exceptions.UpdateException;
import com.bt.platform.services.exceptions.WorkflowValidationException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.RemoveException;

import weblogic.ejb.EJBLocalObject;
import weblogic.ejb.container.interfaces.Invokable;
import weblogic.ejb.container.internal.InvocationWrapper;
import weblogic.ejb.container.internal.MethodDescriptor;
import weblogic.ejb.container.internal.SessionLocalMethodInvoker;
import weblogic.ejb.container.internal.StatelessEJBLocalObject;
import weblogic.ejb20.interfaces.LocalHandle;

public final class UpdateService_45tg0g_ELOImpl extends StatelessEJBLocalObject implements UpdateServiceComponent, Serializable, EJBLocalObject, Invokable {
	public Entity updateEntity(Entity entity) throws UpdateException, FinderException, WorkflowValidationException {
		 return (com.bt.platform.domain.model.Entity) SessionLocalMethodInvoker.invoke(this, this, InvocationWrapper.newInstance(UpdateService_45tg0g_ELOImpl.md_eo_updateEntity_com_bt_platform_domain_model_Entity), new Object[] { entity }, 0); } 
	public EntityWorkflowMessage updateEntity(EntityWorkflowMessage message) throws UpdateException, FinderException, WorkflowValidationException {
		 return (com.bt.platform.domain.workflow.EntityWorkflowMessage) SessionLocalMethodInvoker.invoke(this, this, InvocationWrapper.newInstance(UpdateService_45tg0g_ELOImpl.md_eo_updateEntity_com_bt_platform_domain_workflow_EntityWorkflowMessage), new Object[] { message }, 1); } 
	public Entity updateEntity(Entity entity, boolean load) throws UpdateException, FinderException, WorkflowValidationException {
		 // The boolean is boxed with Boolean.valueOf to fit the Object array; case 2 of
		 // __WL_invoke unboxes it with booleanValue before calling the bean.
		 return (com.bt.platform.domain.model.Entity) SessionLocalMethodInvoker.invoke(this, this, InvocationWrapper.newInstance(UpdateService_45tg0g_ELOImpl.md_eo_updateEntity_com_bt_platform_domain_model_Entityb), new Object[] { entity, Boolean.valueOf(load) }, 2); } 
	/**
	 * Dispatches on the bean cast to UpdateService_45tg0g_Intf, so a bean that does not implement
	 * that interface fails with ClassCastException; an index outside 0 to 2 gives
	 * IllegalArgumentException.
	 */
	public Object __WL_invoke(Object bean, Object[] args, int index) throws Throwable {
		switch (index) {
		case 0:
			return ((UpdateService_45tg0g_Intf) bean).updateEntity((com.bt.platform.domain.model.Entity)args[0]);
		case 1: 
			return ((UpdateService_45tg0g_Intf) bean).updateEntity((com.bt.platform.domain.workflow.EntityWorkflowMessage)args[0]);
		case 2: 
			return ((UpdateService_45tg0g_Intf) bean).updateEntity((com.bt.platform.domain.model.Entity)args[0] , ((Boolean)args[1]).booleanValue());
		}
		throw new IllegalArgumentException("No method found for index : " + index);
	} 
	/**
	 * For indexes 0 to 2 it rethrows UpdateException, FinderException and
	 * WorkflowValidationException unchanged, the checked exceptions all three overloads declare;
	 * any other throwable reaches break and the method returns without throwing. An unknown index
	 * throws IllegalArgumentException.
	 */
	public void __WL_handleException(int index, Throwable t) throws Throwable {
		switch (index) {
		case 0: 
			if ((t instanceof UpdateException)) {
				throw t;
			}
			if ((t instanceof FinderException)) {
				throw t;
			}
			if ((t instanceof WorkflowValidationException)) {
				throw t;
			}
			break;
		case 1: 
			if ((t instanceof UpdateException)) {
				throw t;
			}
			if ((t instanceof FinderException)) {
				throw t;
			}
			if ((t instanceof WorkflowValidationException)) {
				throw t;
			}
			break;
		case 2: 
			if ((t instanceof UpdateException)) {
				throw t;
			}
			if ((t instanceof FinderException)) {
				throw t;
			}
			if ((t instanceof WorkflowValidationException)) {
				throw t;
			}
			break;
		default:
			throw new IllegalArgumentException("No method found for index : " + index);
		}
	}
	public void remove() throws RemoveException { super.remove(md_eo_remove); }

	public EJBLocalHome getEJBLocalHome() throws EJBException { return super.getEJBLocalHome(md_eo_getEJBLocalHome); }

	public LocalHandle getLocalHandle() throws EJBException { return super.getLocalHandle(md_eo_getLocalHandle); }

	public Object getPrimaryKey() throws EJBException { return super.getPrimaryKey(md_eo_getPrimaryKey); }

	public boolean isIdentical(javax.ejb.EJBLocalObject obj) throws EJBException { return super.isIdentical(md_eo_isIdentical_javax_ejb_EJBLocalObject, obj); }

	/**
	 * Public static descriptors that are not assigned in this class; each proxy or lifecycle
	 * method reads only its own one.
	 */
	public static MethodDescriptor md_eo_updateEntity_com_bt_platform_domain_workflow_EntityWorkflowMessage;
	public static MethodDescriptor md_eo_updateEntity_com_bt_platform_domain_model_Entityb;
	public static MethodDescriptor md_eo_updateEntity_com_bt_platform_domain_model_Entity;
	public static MethodDescriptor md_eo_remove;
	public static MethodDescriptor md_eo_getEJBLocalHome;
	public static MethodDescriptor md_eo_getLocalHandle;
	public static MethodDescriptor md_eo_getPrimaryKey;
	public static MethodDescriptor md_eo_isIdentical_javax_ejb_EJBLocalObject;

	public void operationsComplete()
	{
	}

	/**
	 * Although the class implements Serializable, writing it to a stream always throws
	 * EJBException, so a reference to this local object cannot be handed to a remote client;
	 * readObject refuses the reverse direction the same way.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException
	{
	throw new EJBException("Attempt to pass a reference to an EJBLocalObject to a remote client. A local EJB component may only be accessed by clients co-located in the same ear or standalone jar file.");
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		throw new EJBException("Attempt to pass a reference to an EJBLocalObject to a remote client. A local EJB component may only be accessed by clients co-located in the same ear or standalone jar file.");
	}
	
}
