/*
 * Stand-in for the maker's domain library (not served by any registry): the context of the current thread: the
 * application, the workflow configuration of the entity being worked on, and the current user.
 */
package com.bt.platform.domain.application;

import com.bt.platform.domain.model.User;
import com.bt.platform.domain.workflow.EntityWorkflowConfiguration;

public final class ApplicationContext {
	private static final ThreadLocal<Application> application = new ThreadLocal<Application>();
	private static final ThreadLocal<EntityWorkflowConfiguration> workflowConfiguration = new ThreadLocal<EntityWorkflowConfiguration>();
	private static final ThreadLocal<User> currentUser = new ThreadLocal<User>();

	private ApplicationContext() {
	}

	public static Application getApplication() {
		return application.get();
	}

	public static void setApplication(Application app) {
		application.set(app);
	}

	public static EntityWorkflowConfiguration getEntityWorkflowConfiguration() {
		return workflowConfiguration.get();
	}

	public static void setEntityWorkflowConfiguration(EntityWorkflowConfiguration configuration) {
		workflowConfiguration.set(configuration);
	}

	public static User getCurrentUser() {
		return currentUser.get();
	}

	public static void setCurrentUser(User user) {
		currentUser.set(user);
	}
}
