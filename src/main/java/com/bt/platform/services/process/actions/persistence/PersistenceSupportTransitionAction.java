/*
 * Abstract base for persistence actions. executeAction selects a PersistenceService and hands it
 * to the subclass hook executePersistenceAction. Naming a data source builds a new
 * HibernateDelegator per call, with an explicit auto-close flag when one is given; otherwise a
 * single static delegator is reused. Helper methods read the entity parameters, and getEntities
 * also checks the context. Two nested actions close Hibernate sessions, either all of them or one
 * named by DataSourceName.
 */
package com.bt.platform.services.process.actions.persistence;

import com.bt.platform.services.persistence.PersistenceService;
import com.bt.platform.services.persistence.hibernate.HibernateDelegator;
import com.bt.platform.services.persistence.hibernate.HibernateSessionManager;
import com.bt.platform.services.process.ProcessExecutionException;
import com.bt.platform.services.process.actions.RuleBasedTransitionAction;
import com.bt.platform.services.process.config.ParameterDescriptor;
import com.bt.platform.services.process.config.ParameterDescriptors;
import com.bt.platform.services.process.event.Event;
import com.bt.platform.services.process.impl.AbstractTransitionAction;

import java.util.List;

public abstract class PersistenceSupportTransitionAction extends RuleBasedTransitionAction
{
    /**
     * One delegator shared by every instance of every subclass whenever no DataSourceName is
     * configured.
     */
    private static PersistenceService defaultPersistenceService = new HibernateDelegator();

    /**
     * Protected so subclasses use the same names; Entities also serves as the context attribute
     * key read by getEntities and removed by subclasses.
     */
    protected static final String PARAM_ENTITY_NAME       = "EntityName";
    protected static final String PARAM_ENTITY_CLASS_NAME = "EntityClassName";
    protected static final String PARAM_ENTITY            = "Entity";
    protected static final String PARAM_ENTITIES          = "Entities";
    private static final String PARAM_DATASOURCE_NAME           = "DataSourceName";
    private static final String PARAM_AUTO_CONNECTION_CLOSE     = "IsAutoConnectionClose";

    @Override
    @ParameterDescriptors(
    {
        @ParameterDescriptor(name = PARAM_ENTITY_NAME,         type = "java.lang.String"),
        @ParameterDescriptor(name = PARAM_ENTITY_CLASS_NAME,   type = "java.lang.String"),
        @ParameterDescriptor(name = PARAM_ENTITY,              type = "java.lang.String"),
        @ParameterDescriptor(name = PARAM_ENTITIES,            type = "java.lang.String"),
        @ParameterDescriptor(name = PARAM_DATASOURCE_NAME,     type = "java.lang.String"),
        @ParameterDescriptor(name = PARAM_AUTO_CONNECTION_CLOSE,   type = "java.lang.String")
    })
    public void executeAction(Event event) throws ProcessExecutionException 
    {
        PersistenceService persistenceService = null;
        
        // Defaults to true, but the flag reaches the delegator only when the parameter is present.
        boolean isAutoConnectionCloseBool = true;
        Object isAutoConnectionClose =  getParameterValue(PARAM_AUTO_CONNECTION_CLOSE);
        
        final String dataSourceName = getParameterValueAsString(PARAM_DATASOURCE_NAME);
        // The auto-close value may be a Boolean or its String form.
        if(isAutoConnectionClose != null)
            isAutoConnectionCloseBool = (isAutoConnectionClose instanceof Boolean) ? ((Boolean)isAutoConnectionClose).booleanValue() : Boolean.valueOf(isAutoConnectionClose.toString()).booleanValue();

        // For example DataSourceName "reports" with IsAutoConnectionClose "false" builds
        // HibernateDelegator("reports", false); without the flag the one-argument constructor is
        // used.
        if (dataSourceName != null)
        {
            if(isAutoConnectionClose != null){
                persistenceService = new HibernateDelegator(dataSourceName, isAutoConnectionCloseBool);
            }
            else{
                persistenceService = new HibernateDelegator(dataSourceName);
            }
        }
        else{
            persistenceService = defaultPersistenceService;
        }
        // The subclass hook runs synchronously with whichever service was selected above.
        executePersistenceAction(event, persistenceService);
    }

    protected String getEntityName()
    {
        return getParameterValueAsString(PARAM_ENTITY_NAME);
    }

    protected String getEntityClassName()
    {
        return getParameterValueAsString(PARAM_ENTITY_CLASS_NAME);    
    }

    protected Object getEntity()
    {
        return getParameterValue(PARAM_ENTITY);
    }

    protected List getEntities() 
    {
        // The parameter takes precedence; only when it is null is the context attribute of the
        // same name read. Either value is cast to List, so any other type throws
        // ClassCastException.
        List entitiesParamVal = (List) getParameterValue(PARAM_ENTITIES);
        if (entitiesParamVal == null)
        {
            entitiesParamVal = (List) getProcessExecutionContext().getAttribute(PARAM_ENTITIES);
        }
        return entitiesParamVal;
    }

    /**
     * Subclasses perform the actual read or write, using only the service passed in.
     */
    protected abstract void executePersistenceAction(Event event, PersistenceService persistenceService) throws ProcessExecutionException;

    /**
     * Closes every session held by HibernateSessionManager and ignores the event and all
     * parameters.
     */
    public static class CloseAllSessions extends AbstractTransitionAction
    {
        public void execute(Event event) throws ProcessExecutionException
        {
            HibernateSessionManager.closeAll();
        }
    }
    
    public  static class CloseSession extends AbstractTransitionAction
    {
        public void execute(Event event) throws ProcessExecutionException
        {
            // Closes only the named data source's session; with no name it logs a warning and
            // returns without throwing.
            String dataSourceName = getParameterValueAsString(PARAM_DATASOURCE_NAME);
            if(dataSourceName != null)
                HibernateSessionManager.close(dataSourceName);
            else
                logger.warn("No datasource specified in CloseSession");
        }
    }
}
