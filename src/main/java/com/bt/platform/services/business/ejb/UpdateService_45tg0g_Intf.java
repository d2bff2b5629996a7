/*
 * Gathers the bean's lifecycle callbacks, context lookup and all three updateEntity overloads into
 * one type; the local object casts the bean to it before dispatching each call, and the local home
 * looks up ejbCreate on it by reflection while loading, so renaming or removing that method stops
 * the home class from initializing.
 */
package com.bt.platform.services.business.ejb;

import com.bt.platform.domain.model.Entity;
import com.bt.platform.domain.workflow.EntityWorkflowMessage;
import com.bt.platform.services.exceptions.FinderException;
import com.bt.platform.services.exceptions.UpdateException;
import com.bt.platform.services.exceptions.WorkflowValidationException;

import javax.ejb.SessionContext;

import weblogic.ejb.container.interfaces.WLEnterpriseBean;

public interface UpdateService_45tg0g_Intf extends WLEnterpriseBean {

    void setSessionContext(SessionContext context);

    void ejbActivate();

    void ejbRemove();

    Object getContextVariable(String name);

    EntityWorkflowMessage updateEntity(EntityWorkflowMessage message)
        throws UpdateException, FinderException, WorkflowValidationException;

    Entity updateEntity(Entity entity)
        throws UpdateException, FinderException, WorkflowValidationException;

    Entity updateEntity(Entity entity, boolean load)
        throws UpdateException, FinderException, WorkflowValidationException;

    void ejbCreate();

    void ejbPassivate();

}
