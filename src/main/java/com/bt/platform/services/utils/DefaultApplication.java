/*
 * Starts the platform application and reports what is deployed. init first runs the configured
 * startup tasks. It then logs the services, domain and utils versions, taken from the
 * implementation metadata of each package, with "dev" used when that metadata is absent. Finally
 * it records the application name, version and deployment time that the getters return. Startup
 * task class names come from the nested property MBean: "Launcher.Tasks" lists task keys, and each
 * key is looked up again to get a class name. destroy hands off to whatever callback was
 * registered through setShutdownCallback.
 */
package com.bt.platform.services.utils;

import com.bt.platform.domain.model.Entity;
import com.bt.platform.services.Service;
import com.bt.platform.services.Task;
import com.bt.platform.services.utils.mbean.config.AbstractPropertyDescriptorMBean;
import com.bt.platform.utils.logger.Logger;

import java.util.Date;

/**
 * Default implementation of Application
 * 
 */
public class DefaultApplication implements Application {
	/**
	 * Also used by the nested StartupTaskMBean for its warnings.
	 */
	private static Logger logger = Logger.getLogger(ApplicationLauncher.class);

	/**
	 * Created with each instance and consulted only by executeStartupTasks.
	 */
	private StartupTaskMBean startupTaskMBean = new StartupTaskMBean();
	protected String name;
	protected String version;
	private String prevVersion;
	private Date lastDeployedOn;
	private ShutdownCallback shutdownCallback;

	/**
	 * @see com.bt.platform.services.utils.Application#init()
	 */
	@Override
	public void init() {
		// Tasks run before the version banner is logged; a failing task is logged and skipped, and
		// init carries on.
		executeStartupTasks();
		logger.info("Platform initialized");
		logger.info("===================================Version===================================");
		Package pkg = Service.class.getPackage();
		String title = pkg.getImplementationTitle();
		String version = pkg.getImplementationVersion();
		// Title and version are null when the package has no implementation metadata, giving for
		// example "Platform-services:dev".
		String versionInfo = (title != null ? title : "Platform-services") + ":" + (version != null ? version : "dev");
		logger.info(versionInfo);
		
		pkg = Entity.class.getPackage();
		title = pkg.getImplementationTitle();
		version = pkg.getImplementationVersion();
		versionInfo = (title != null ? title : "Platform-domain") + ":" + (version != null ? version : "dev");
		logger.info(versionInfo);
		
		pkg = Logger.class.getPackage();
		title = pkg.getImplementationTitle();
		version = pkg.getImplementationVersion();
		versionInfo = (title != null ? title : "Platform-utils") + ":" + (version != null ? version : "dev");
		// name, version and lastDeployedOn are assigned only here, so their getters return null
		// until init has run.
		this.lastDeployedOn = new Date();
		name = this.getClass().getSimpleName();
		Package appPkg = this.getClass().getPackage();
		String ver = appPkg.getImplementationVersion();
		// The local variable named version shadows the field, so the field must be written through
		// this.
		this.version = ver != null ? ver : "dev";
		// Logs the utils string built above.
		logger.info(versionInfo);
		logger.info("Application: " + name + " Version:" + this.version);
		logger.info("=============================================================================");
	}

	@Override
	public void setShutdownCallback(ShutdownCallback callback) {
		this.shutdownCallback = callback;
	}

	@Override
	public void destroy() {
		logger.info("Destroying application...");
		if (shutdownCallback != null) {
			// The message passed is null, so the callback has to accept a null message.
			shutdownCallback.executeShutdown(null);
		}
	}

	@Override
	public Date getLastDeploymentTime() {
		return lastDeployedOn;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getPreviousVersion() {
		return prevVersion;
	}

	@Override
	public void setPreviousVersion(String prevVersion) {
		this.prevVersion = prevVersion;
	}

	@Override
	public String getVersion() {
		return version;
	}

	@Override
	public String toString() {
		// Before init this yields "null:null".
		return name + ":" + version;
	}

	protected void executeStartupTasks() {
		// Null when no task list is configured; individual entries are null when a key has no
		// class property.
		String[] startUpClasses = startupTaskMBean.getStartupTaskNames();
		if (startUpClasses != null) {
			for (int i = 0; i < startUpClasses.length; i++) {
				String startUpClass = startUpClasses[i];
				if (startUpClass != null) {
					if (logger.isInfoEnabled()) {
						logger.info("Loading startup task : " + startUpClass);
					}

					Task task = null;
					try {
						// Loads through the context class loader with initialization. The class
						// needs an accessible no-arg constructor and must implement Task;
						// otherwise the failure is caught below.
						task = (Task) Class.forName(startUpClass, true, Thread.currentThread()
								.getContextClassLoader()).newInstance();
						task.execute(null);
					} catch (Exception | LinkageError e) {
						logger.error("Exception in executing startup :" + startUpClass, e);
					}
				}
			}
		}
	}

	static class StartupTaskMBean extends AbstractPropertyDescriptorMBean {
		public StartupTaskMBean() {
			super("config.launcher-startuptask", "platform.config.launcher-startuptask");
		}

		public String[] getStartupTaskNames() {
			String[] taskClasses = null;
			String taskNames = getProperty("Launcher.Tasks", null);
			if (taskNames != null) {
				// Example: "Launcher.Tasks=a,b" gives keys "a" and "b", and property "a" holds a
				// class name; no trimming is done, so "a, b" looks up " b".
				String[] taskNamesArr = taskNames.split(",");
				taskClasses = new String[taskNamesArr.length];
				for (int i = 0; i < taskNamesArr.length; i++) {
					taskClasses[i] = getProperty(taskNamesArr[i], null);
					if (taskClasses[i] == null) {
						logger.warn("Task class not found for task: " + taskNamesArr[i]);
					}
				}
			} else {
				logger.warn("No startup tasks specified");
			}
			// Returns null, not an empty array, when the list is not configured.
			return taskClasses;
		}
	}
}
