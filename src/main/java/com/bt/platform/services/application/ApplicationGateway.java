/*
 * Static entry point that builds an Application from configuration read through one shared
 * ApplicationMBeanC. It copies time zone, date format, currency and language into the
 * application's preferences and installs the application in ApplicationContext. When an entity
 * name is given, it also installs that entity's workflow configuration.
 */
package com.bt.platform.services.application;

import com.bt.platform.domain.application.Application;
import com.bt.platform.domain.application.ApplicationC;
import com.bt.platform.domain.application.ApplicationContext;
import com.bt.platform.domain.application.ApplicationPreferencesC;
import com.bt.platform.domain.workflow.EntityWorkflowConfigurationManager;

public final class ApplicationGateway
{
    /**
     * Shared by all calls; it reads the same two property names that ApplicationMBeanC's
     * no-argument constructor uses.
     */
    protected static final ApplicationMBean appMBean =
            new ApplicationMBeanC("config.ApplicationMBean", "platform.application.ApplicationMBean");

    //Utility class, not instantiable
    private ApplicationGateway()
    {
    }

    public static void enter()
    {
        enter(null);
    }

    public static void enter(String entityName)
    {
        Application application = new ApplicationC(appMBean.getName());
        // The cast to ApplicationPreferencesC gives access to the setters that follow.
        ApplicationPreferencesC preferences = (ApplicationPreferencesC)application.getPreferences();
        preferences.setTimeZone(appMBean.getTimeZoneCode());
        preferences.setDateFormat(appMBean.getDateFormat());
        preferences.setCurrency(appMBean.getCurrencyCode());
        preferences.setLocale(appMBean.getLanguageCode());

        ApplicationContext.setApplication(application);
        // A null entity name skips the workflow step, so enter() installs only the application.
        if (entityName != null)
        {
            setWorkflowSubject(entityName);
        }
    }

    public static void setWorkflowSubject(String entityName)
    {
        // Unlike enter, a direct call with null is rejected.
        if (entityName == null)
        {
            throw new IllegalArgumentException("Entity name cannot be null");
        }
        ApplicationContext.setEntityWorkflowConfiguration(EntityWorkflowConfigurationManager.getInstance().getWorkflowConfiguration(entityName));
    }
}
