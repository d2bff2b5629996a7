package com.bt.platform.services.scheduler;

import com.bt.platform.services.persistence.DAOMBean;
import com.bt.platform.services.persistence.DAOMBeanRegistry;
import com.bt.platform.services.scheduler.calendar.AbstractCalendar;
import com.bt.platform.services.scheduler.calendar.Calendar;
import com.bt.platform.services.scheduler.calendar.CalendarFactory;
import com.bt.platform.services.scheduler.config.TaskConfig;
import com.bt.platform.services.scheduler.recurrence.Recurrence;
import com.bt.platform.services.scheduler.recurrence.SimpleRecurrence;
import com.bt.platform.utils.cache.Cache;
import com.bt.platform.utils.cache.CacheManager;
import com.bt.platform.utils.config.server.ServerMBean;
import com.bt.platform.utils.config.server.ServerMBeanC;
import com.bt.platform.utils.logger.Logger;
import com.bt.platform.utils.utilities.StringUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;

import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.impl.jdbcjobstore.JobStoreCMT;
import org.quartz.impl.jdbcjobstore.JobStoreTX;
import org.quartz.impl.matchers.GroupMatcher;

class SchedulerServiceImpl implements SchedulerService {

	private static final String TASK_CONFIG_CLASS_NAME = "TASK_CONFIG_CLASS_";

	private static final Logger logger = Logger.getLogger(SchedulerService.class);
	private static final String PERSISTENT_PROPERTY_FILE_NAME = "platform/scheduler/persistent-quartz.properties";
	private static final String PERSISTENT_NONXA_PROPERTY_FILE_NAME = "platform/scheduler/persistent-nonxa-quartz.properties";
	private static final String NON_PERSISTENT_PROPERTY_FILE_NAME = "platform/scheduler/non-persistent-quartz.properties";
	private static final String SUSPEND_TIME_KEY = "SuspendTime";

	private String name;
	private boolean isPersistent;
	private boolean isXA = true;
	private volatile Scheduler quartzScheduler = null;
	private String configFile;

	private Cache calendars = null;

	SchedulerServiceImpl(boolean isPersistent) {
		calendars = CacheManager.getInstance().getCache("SchedulerServiceCalendarCache");
		this.isPersistent = isPersistent;

	}

	SchedulerServiceImpl(boolean isPersistent, boolean isXA) {
		this(isPersistent);
		// The XA choice only matters for persistent stores. Non-persistent schedulers keep the
		// default without effect.
		if (isPersistent) {
			this.isXA = isXA;
		}
	}

	/**
	 * Uses the given classpath resource for a non-persistent scheduler, falling back to the
	 * bundled non-persistent file when this is null.
	 */
	SchedulerServiceImpl(String schedulerConfigFile) {
		calendars = CacheManager.getInstance().getCache("SchedulerServiceCalendarCache");
		this.configFile = schedulerConfigFile;
	}

	/**
	 * Starts the scheduler. Failures to start are logged, not thrown.
	 */
	public void init() {
		start();
	}

	/**
	 * Schedules a task jobDetail the specified recurrence. This simply sets the
	 * trigger for the job jobDetail what time the user configured. It does not
	 * handle the Onsuccess and onFailure processing for individual jobs directly.
	 * If you have a usecase where you have a sequence of tasks to be run, you should
	 * write code for that yourself.
	 * 
	 * 
	 * @param task       The task that needs to run.
	 * @param recurrence The recurrence pattern with which the task should run
	 * @return The date at which the task is scheduled to run, - just for info
	 * 
	 */
	public Date scheduleTask(TaskConfig task, Recurrence recurrence) throws InvalidRecurrenceException {
		Scheduler scheduler = null;
		try {
			scheduler = getSchedulerImpl();
			String group = task.getGroup();
			// An empty or null group maps to "DEFAULT", which is the group used by the
			// single-argument overloads.
			if (StringUtils.isEmpty(group)) {
				group = "DEFAULT";
			}

			JobDetail jobDetail = JobBuilder.newJob()
					.withIdentity(JobKey.jobKey(task.getName(), group))
					.ofType(QuartzJobImpl.class)
					.build();

			String taskClassNameStr = task.getClassName();
			// The task class is stored under a reserved key that QuartzJobImpl reads on each run.
			// Task parameters with the same key would overwrite it.
			jobDetail.getJobDataMap().put(TASK_CONFIG_CLASS_NAME, taskClassNameStr);
			if (task.getParameters() != null) {
				for (String key : task.getParameters().keySet()) {
					jobDetail.getJobDataMap().put(key, task.getParameters().get(key));
				}
			}
			// A calendar is looked up only when the recurrence names one. An unknown name fails
			// here, before anything is scheduled.
			String calName = recurrence.getCalendarName();
			Calendar cal = null;
			if (calName != null) {
				cal = getCalendar(calName);
			}

			// The recurrence must be built with its calendar before getTrigger() returns a usable
			// trigger.
			recurrence.build(cal);
			Trigger trigger = recurrence.getTrigger();
			Date date = scheduler.scheduleJob(jobDetail, trigger);
			if (logger.isDebugEnabled()) {
				logger.debug(task.getName() + " scheduled to run on:" + date + " Calendar:"
						+ (cal != null ? cal.getName() : "<empty>"));
			}
			// The task is scheduled first and paused afterwards, so a trigger due right away may
			// fire before the pause takes effect.
			if (recurrence.isSuspendOnCreate()) {
				suspend(task.getName(), group);
			}
			return date;

		} catch (org.quartz.SchedulerException e) {
			logger.error("Unable to schedule task", e);
			throw new InvalidRecurrenceException(e);
		}
	}

	/**
	 * Schedules a task jobDetail the specified recurrence. This simply sets the
	 * trigger for the job jobDetail what time the user configured. It does not
	 * handle the Onsuccess and onFailure processing for individual jobs directly.
	 * If you have a usecase where you have a sequence of tasks to be run, you should
	 * write code for that yourself.
	 * 
	 * 
	 * @param task       The task that needs to run.
	 * @param recurrence The recurrence pattern with which the task should run
	 * @return The date at which the task is scheduled to run, - just for info
	 * 
	 */
	public Date scheduleTask(Task task, Recurrence recurrence) throws InvalidRecurrenceException {
		// Only AbstractSchedulerTask exposes the name and group needed to build the job identity.
		// Parameters are not copied.
		if (!(task instanceof AbstractSchedulerTask)) {
			throw new IllegalArgumentException("Task Should be of type " + AbstractSchedulerTask.class.getName());
		}
		TaskConfig cfg = new TaskConfig();
		cfg.setClassName(task.getClass().getName());
		cfg.setName(((AbstractSchedulerTask) task).getName());
		cfg.setGroup(((AbstractSchedulerTask) task).getGroup());
		return scheduleTask(cfg, recurrence);

	}

	/**
	 * Reschedule Task with new recurrence
	 * 
	 * @param recurrence new recurrence for task
	 * @return The date at which the task is scheduled to run, - just for info
	 * 
	 */
	public Date rescheduleTask(String taskName, String groupName, Recurrence recurrence)
			throws InvalidRecurrenceException {
		Scheduler scheduler = null;
		try {
			scheduler = getSchedulerImpl();
			if (StringUtils.isEmpty(groupName)) {
				groupName = "DEFAULT";
			}
			// Unlike scheduleTask, the calendar lookup runs even when the name is null, which then
			// yields no calendar.
			Calendar cal = getCalendar(recurrence.getCalendarName());
			recurrence.build(cal);
			Trigger trigger = recurrence.getTrigger();
			// The trigger is looked up by the task name and group, so this relies on tasks having
			// triggers keyed the same way as their jobs.
			Date date = scheduler.rescheduleJob(TriggerKey.triggerKey(taskName, groupName), trigger);
			if (logger.isDebugEnabled()) {
				logger.debug(taskName + " Task rescheduled to run on:" + date + " Calendar:"
						+ (cal != null ? cal.getName() : "<empty>"));
			}
			return date;
		} catch (org.quartz.SchedulerException e) {
			logger.error("Unable to reschedule task", e);
			throw new InvalidRecurrenceException(e);
		}

	}

	/**
	 * Cancels a scheduled task. This cancels all further triggers for the task
	 * 
	 * @param taskName The name of the task to cancel
	 */
	public void cancelTask(String taskName) {
		cancelTask(taskName, "DEFAULT");
	}

	/**
	 * Cancels a scheduled task. This cancels all further triggers for the task
	 * 
	 * @param taskName  The name of the task to cancel
	 * @param groupName The group in which the task is present.
	 */
	public void cancelTask(String taskName, String groupName) {
		if (logger.isDebugEnabled()) {
			logger.debug("Cancelling task : group:" + groupName + " name:" + taskName);
		}

		if (StringUtils.isEmpty(groupName)) {
			groupName = "DEFAULT";
		}
		try {
			getSchedulerImpl().unscheduleJob(TriggerKey.triggerKey(taskName, groupName));
		} catch (org.quartz.SchedulerException e) {
			logger.warn("Exception when trying to delete task " + taskName, e);
		}
	}

	/**
	 * Cancels a group of tasks in one shot.
	 * 
	 * @param groupName The tasks in the group will be cancelled
	 */
	public void cancelTaskGroup(String groupName) {
		if (logger.isDebugEnabled()) {
			logger.debug("Cancelling task group:" + groupName);
		}
		try {
			Set<TriggerKey> triggerNames = getSchedulerImpl().getTriggerKeys(GroupMatcher.triggerGroupEquals(groupName));
			if (triggerNames != null) {
				List<TriggerKey> triggerKeys = new ArrayList<TriggerKey>(triggerNames);
				getSchedulerImpl().unscheduleJobs(triggerKeys);
			}
		} catch (org.quartz.SchedulerException e) {
			logger.warn("Exception when trying to delete task group:" + groupName, e);
		}
	}

	/**
	 * Cancels all the tasks in all groups.
	 */
	public void cancelAll() {
		try {
			List<String> groups = getSchedulerImpl().getTriggerGroupNames();
			if (groups != null) {
				for (String groupName : groups) {
					cancelTaskGroup(groupName);
				}
			}
		} catch (org.quartz.SchedulerException e) {
			logger.warn("Exception when trying to delete all tasks", e);
		}

	}

	/**
	 * Cancels the scheduler. Once the scheduler is cancelled, a new scheduler has
	 * to be got from the scheduler factory, to be used.
	 * 
	 */
	public void shutdown() {
		try {
			logger.info("Shutting down scheduler:" + name);
			// The calendar cache is cleared even when the scheduler is already shut down. Calling
			// this twice does no harm.
			calendars.purge();
			if (getSchedulerImpl().isShutdown()) {
				return;
			}
			getSchedulerImpl().shutdown();
		} catch (org.quartz.SchedulerException e) {
			logger.warn("Exception", e);
		}
	}

	/**
	 * Adds a holiday calendar to the scheduler This calendar exclude days indicates
	 * that the calendar has to be excluded when calculating the next firetime of
	 * tasks
	 * 
	 * @param calendar The calendar to be added
	 */
	public void addCalendar(Calendar calendar) throws SchedulerException {
		addCalendar(calendar, true, false);
	}

	/**
	 * Adds a holiday calendar to the scheduler This calendar exclude days indicates
	 * that the calendar has to be excluded when calculating the next firetime of
	 * tasks
	 * 
	 * @param calendar The calendar to be added
	 * 
	 */
	public void addCalendar(Calendar calendar, boolean replace, boolean updateTriggers) throws SchedulerException {
		String calendarName = calendar.getName();
		try {
			Scheduler schd = getSchedulerImpl();
			org.quartz.Calendar cal = ((AbstractCalendar) calendar).getCalendarImpl();
			schd.addCalendar(calendarName, cal, replace, updateTriggers);
			// The cache is updated only after Quartz accepts the calendar, so a failed add leaves
			// the cache unchanged.
			calendars.put(calendarName, calendar);
		} catch (org.quartz.SchedulerException e) {
			logger.error("Exception in adding calendar", e);
			throw new SchedulerException(e, "Unable to add calendar:" + calendarName + " Cause:" + e.getMessage());
		}

	}

	/**
	 * Removes a holiday calendar from the scheduler This calendar exclude days
	 * indicates that the calendar has to be excluded when calculating the next
	 * firetime of tasks
	 * 
	 * @param calendarName The name of the calendar to be removed
	 * 
	 */
	public void removeCalendar(String calendarName) throws SchedulerException {
		try {
			Scheduler schd = getSchedulerImpl();
			schd.deleteCalendar(calendarName);
			// The cache entry is removed only after Quartz deletes the calendar.
			calendars.remove(calendarName);
		} catch (org.quartz.SchedulerException e) {
			logger.error("Exception in removing calendar", e);
			throw new SchedulerException(e, "Unable to remove calendar:" + calendarName + " Cause:" + e.getMessage());
		}
	}

	private Scheduler getSchedulerImpl() throws org.quartz.SchedulerException {

		// Double-checked lazy creation. The field is volatile so that other threads see a fully
		// built scheduler. Every public call creates the scheduler on first use, not only init().
		if (quartzScheduler == null) {
			synchronized (this) {
				if (quartzScheduler == null) {

					if (isPersistent) {
						Properties props = new Properties();
						String propertyFileName = null;
						if (isXA) {
							propertyFileName = PERSISTENT_PROPERTY_FILE_NAME;
						} else {
							propertyFileName = PERSISTENT_NONXA_PROPERTY_FILE_NAME;
						}

						try {
							props.load(
									Thread.currentThread().getContextClassLoader().getResourceAsStream(propertyFileName));
						} catch (FileNotFoundException e) {
							logger.warn("FileNotFound", e);
						} catch (IOException e) {
							logger.warn("FileNotFound", e);
						}

						ServerMBean serverMBean = new ServerMBeanC("config.ServerMBean", "platform.server.ServerMBean");
						String initialCtxFactory = serverMBean.getNamingInitialCtxFactory();
						String providerUrl = serverMBean.getNamingProviderUrl();
						String principal = serverMBean.getNamingSecurityPrincipal();
						String cred = serverMBean.getNamingSecurityCredentials();

						String jobStoreClassName = props.getProperty("org.quartz.jobStore.class");
						Class jobStoreClass = null;
						try {
							// The job store class must be named in the loaded properties. If the
							// file is absent, the name is null and scheduler creation fails here.
							jobStoreClass = Class.forName(jobStoreClassName);
						} catch (Exception e) {
							throw new org.quartz.SchedulerException("Unable to load JobStore class", e);
						}

						// JobStoreCMT needs two data sources: a managed (XA) one for job work and
						// a non-managed one for its own transactions. JobStoreCMT is checked first
						// because it is tested before the JobStoreTX branch.
						if (JobStoreCMT.class.isAssignableFrom(jobStoreClass)) {
							String dsAlias = "QuartzDataSource";
							String nonXA = "NonXADatasource";
							// Data source settings are filled in only when the property file does
							// not name one itself. An explicit setting in the file takes
							// precedence over the server and DAO configuration.
							if (!props.containsKey("org.quartz.jobStore.dataSource")) {
								DAOMBean daoMBean = DAOMBeanRegistry.getInstance().getMBean();
								props.put("org.quartz.jobStore.dataSource", dsAlias);
								props.put("org.quartz.dataSource." + dsAlias + "." + "jndiURL",
										daoMBean.getDataSourceName());

								if (!StringUtils.isEmpty(initialCtxFactory)) {
									props.put("org.quartz.dataSource." + dsAlias + "." + "java.naming.factory.initial",
											initialCtxFactory);
								}
								if (!StringUtils.isEmpty(providerUrl)) {
									props.put("org.quartz.dataSource." + dsAlias + "." + "java.naming.provider.url",
											providerUrl);
								}
								if (!StringUtils.isEmpty(cred)) {
									props.put(
											"org.quartz.dataSource." + dsAlias + "." + "java.naming.security.credentials",
											cred);
								}

								if (!StringUtils.isEmpty(principal)) {
									props.put(
											"org.quartz.dataSource." + dsAlias + "." + "java.naming.security.principal",
											principal);
								}

								props.put("org.quartz.jobStore.nonManagedTXDataSource", nonXA);
								props.put("org.quartz.dataSource." + nonXA + "." + "jndiURL",
										daoMBean.getNonXADataSourceName());
								if (!StringUtils.isEmpty(initialCtxFactory)) {
									props.put(
											"org.quartz.dataSource." + nonXA + "." + "java.naming.factory.initial",
											initialCtxFactory);
								}
								if (!StringUtils.isEmpty(providerUrl)) {
									props.put("org.quartz.dataSource." + nonXA + "." + "java.naming.provider.url",
											providerUrl);
								}
								if (!StringUtils.isEmpty(cred)) {
									props.put(
											"org.quartz.dataSource." + nonXA + "." + "java.naming.security.credentials",
											cred);
								}

								if (!StringUtils.isEmpty(principal)) {
									props.put("org.quartz.dataSource." + nonXA + "." + "java.naming.security.principal",
											principal);
								}
							}
						} else if (JobStoreTX.class.isAssignableFrom(jobStoreClass)) {
							final String dsAlias = "QuartzDataSource";
							if (!props.containsKey("org.quartz.jobStore.dataSource")) {
								DAOMBean daoMBean = DAOMBeanRegistry.getInstance().getMBean();
								props.put("org.quartz.jobStore.dataSource", dsAlias);
								props.put("org.quartz.dataSource." + dsAlias + "." + "jndiURL",
										daoMBean.getNonXADataSourceName());
								if (!StringUtils.isEmpty(initialCtxFactory)) {
									props.put("org.quartz.dataSource." + dsAlias + "." + "java.naming.factory.initial",
											initialCtxFactory);
								}
								if (!StringUtils.isEmpty(providerUrl)) {
									props.put("org.quartz.dataSource." + dsAlias + "." + "java.naming.provider.url",
											providerUrl);
								}
								if (!StringUtils.isEmpty(cred)) {
									props.put(
											"org.quartz.dataSource." + dsAlias + "." + "java.naming.security.credentials",
											cred);
								}

								if (!StringUtils.isEmpty(principal)) {
									props.put(
											"org.quartz.dataSource." + dsAlias + "." + "java.naming.security.principal",
											principal);
								}

							}
						}

						// In persistent mode, a failure to build the scheduler is only logged. The
						// field stays null and the next call tries again.
						try {
							StdSchedulerFactory factory = new StdSchedulerFactory(props);
							quartzScheduler = factory.getScheduler();
						} catch (Throwable t) {
							logger.error("", t);
						}
					} else {
						Properties props = new Properties();
						try {
							String propFile = configFile;
							if (propFile == null) {
								propFile = NON_PERSISTENT_PROPERTY_FILE_NAME;
							}
							props.load(Thread.currentThread().getContextClassLoader().getResourceAsStream(propFile));
						} catch (FileNotFoundException e) {
							logger.warn("FileNotFound", e);
						} catch (IOException e) {
							logger.warn("FileNotFound", e);
						}

						StdSchedulerFactory factory = new StdSchedulerFactory(props);
						quartzScheduler = factory.getScheduler();
					}
				}
			}
		}
		// The name is refreshed on each access so that shutdown() can log it.
		name = quartzScheduler.getSchedulerName();
		return quartzScheduler;
	}

	public Calendar getCalendar(String calendarName) throws SchedulerException {
		Calendar c = null;
		if (calendarName != null) {
			c = (Calendar) calendars.get(calendarName);
			if (c == null) {
				// Checked again under the lock so that concurrent misses load and cache a calendar
				// only once.
				synchronized (this) {
					c = (Calendar) calendars.get(calendarName);
					if (c == null) {
						try {
							org.quartz.Calendar calImpl = getSchedulerImpl().getCalendar(calendarName);
							if (calImpl != null) {
								c = CalendarFactory.getInstance().getCalendar(calendarName, calImpl);
								calendars.put(calendarName, c);
							}
						} catch (Exception e) {
							logger.error("Unable to fetch calendar :" + calendarName, e);
							throw new SchedulerException(e, "No calendar found:" + calendarName);
						}
					}
				}
			}
			// A non-null name that the scheduler does not know is an error. A null name returns
			// null, meaning no calendar.
			if (c == null) {
				throw new SchedulerException("No calendar found:" + calendarName);
			}
		}
		return c;
	}

	public List<Calendar> getCalendars() {
		try {
			Scheduler schd = getSchedulerImpl();
			List<String> calNames = schd.getCalendarNames();
			List<Calendar> calendars = null;
			if (calNames != null) {
				calendars = new ArrayList<Calendar>(calNames.size());
				for (String calName : calNames) {
					org.quartz.Calendar calImpl = schd.getCalendar(calName);
					Calendar c = CalendarFactory.getInstance().getCalendar(calName, calImpl);
					calendars.add(c);
				}
			}
			return calendars;
		} catch (Exception e) {
			logger.error("Unable to fetch calendars:", e);
			throw new SchedulerException(e, "Unable to fetch calendars");
		}
	}

	public List<String> getCalendarNames() {
		try {
			Scheduler schd = getSchedulerImpl();
			return schd.getCalendarNames();
		} catch (Exception e) {
			logger.error("Unable to fetch calendars:", e);
			throw new SchedulerException(e, "Unable to fetch calendars");
		}
	}

	/**
	 * Quartz creates this job for each firing. It loads a new Task instance by class name each
	 * time, so task state does not carry over between runs. Failures are logged and not rethrown
	 * to Quartz.
	 */
	public static class QuartzJobImpl implements Job {
		public void execute(JobExecutionContext context) throws JobExecutionException {
			JobDetail detail = context.getJobDetail();

			try {
				Task task = (Task) Class.forName(detail.getJobDataMap().getString(TASK_CONFIG_CLASS_NAME))
						.newInstance();
				TaskContext taskContext = new TaskContextImpl(context);
				task.execute(taskContext);
			} catch (Exception e) {
				logger.error("Exception while executing task", e);
			}

		}
	}

	/**
	 * Checks if a task is scheduled with a particular name in the default group
	 * 
	 * @param taskName
	 * @return
	 */
	public boolean isTaskScheduled(String taskName) {
		return isTaskScheduled(taskName, "DEFAULT");
	}

	/**
	 * Checks if a task is scheduled with a particular name in a particular group
	 * 
	 * @param taskName
	 * @param groupName
	 * @return
	 */
	public boolean isTaskScheduled(String taskName, String groupName) {
		if (StringUtils.isEmpty(groupName)) {
			groupName = "DEFAULT";
		}
		Scheduler scheduler = null;
		try {
			scheduler = getSchedulerImpl();
			return scheduler.checkExists(JobKey.jobKey(taskName, groupName));
		} catch (org.quartz.SchedulerException e) {
			logger.warn("Exception when trying to get status of task " + taskName, e);
			return false;
		}
	}

	/**
	 * This method starts the scheduler, if the scheduler has been suspended. It
	 * will not reload schedulers, which have been canceled
	 */
	public void start() {
		try {
			getSchedulerImpl().start();
			// A hook is added on each call, so repeated start() calls register more than one hook.
			// They can be turned off with the system property disableShutdownHooks.
			addShutdownHook();
		} catch (org.quartz.SchedulerException e) {
			logger.warn("Exception when trying to start service", e);
		}
	}

	/**
	 * This removes a given recurrence from the scheduler.
	 * 
	 * @param name
	 * @param groupName
	 */
	public void removeRecurrence(String name, String groupName) {
		if (StringUtils.isEmpty(groupName)) {
			groupName = "DEFAULT";
		}
		try {
			getSchedulerImpl().unscheduleJob(TriggerKey.triggerKey(name, groupName));
		} catch (org.quartz.SchedulerException e) {
			logger.warn("Exception trying to remove recurrence", e);
		}
	}

	/**
	 * 
	 * Resume a task in the default group
	 * 
	 * @param taskName        The name of the task to resume
	 * @param suspendDuration Suspended runtime, in Milliseconds - will delay the
	 *                        next fire time by this value if needed. If this is <= 0
	 *                        - the task will not be rescheduled - and will run as is
	 */
	public void resume(String taskName, long suspendDuration) {
		resume(taskName, "DEFAULT", suspendDuration);
	}

	/**
	 * Suspend a task with the given task name in the default group. The task will
	 * be suspended but not actually removed from the scheduler. The task can be
	 * resumed by calling one of the resume methods
	 * 
	 * @param taskName The name of the task to suspend
	 */
	public void suspend(String taskName) {
		suspend(taskName, "DEFAULT");
	}

	/**
	 * 
	 * Resume a task in the given group
	 * 
	 * @param taskName        The name of the task to resume
	 * @param suspendDuration Suspended runtime, in Milliseconds - will delay the
	 *                        next fire time by this value if needed. If this is <= 0
	 *                        - the task will not be rescheduled - and will run as is
	 */
	public void resume(String taskName, String groupName, long suspendDuration) {
		resume(taskName, groupName, suspendDuration, true);

	}

	/**
	 * 
	 * Resume a task in the given group
	 * 
	 * @param taskName        The name of the task to resume
	 * @param suspendDuration Suspended runtime, in Milliseconds - will delay the
	 *                        next fire time by this value if needed. If this is <= 0
	 *                        - the task will not be rescheduled - and will run as is
	 */
	public void resume(String taskName, String groupName, long suspendDuration, boolean excludeHolidays) {
		if (StringUtils.isEmpty(groupName)) {
			groupName = "DEFAULT";
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Resuming task: group:" + groupName + " name:" + taskName);
		}
		try {
			Trigger t = null;
			if (suspendDuration > 0) {
				TriggerKey key = TriggerKey.triggerKey(taskName, groupName);
				t = getSchedulerImpl().getTrigger(key);
				if (t != null) {
					Date nextFireTime = t.getNextFireTime();
					// The next fire time is pushed back by the suspended time. For example, next
					// fire 10:00:00 and suspendDuration 300000 ms gives a new start of 10:05:00.
					Date newStartDate = new Date(nextFireTime.getTime() + suspendDuration);
					// Rescheduling under the same key swaps out the old trigger, so the clone must
					// keep its identity, job key, schedule and end time.
					Trigger newTrigger = cloneTrigger(t, newStartDate, excludeHolidays);
					Date d = getSchedulerImpl().rescheduleJob(key, newTrigger);
					if (logger.isDebugEnabled()) {
						logger.debug(taskName + " task rescheduled post resume to run on:" + d);
					}
					// Rescheduling does not resume the trigger, so the task stays paused until
					// this call.
					getSchedulerImpl().resumeTrigger(TriggerKey.triggerKey(taskName, groupName));
				}
			} else {
				getSchedulerImpl().resumeTrigger(TriggerKey.triggerKey(taskName, groupName));
			}
		} catch (org.quartz.SchedulerException e) {
			logger.warn("Exception trying to resume task" + taskName, e);
		}
	}

	/**
	 * Suspend a task with the given task name in the given group. The task will be
	 * suspended but not actually removed from the scheduler. The task can be
	 * resumed by calling one of the resume methods
	 * 
	 * @param taskName  The name of the task to suspend
	 * @param groupName The group in which the job exists
	 */
	public void suspend(String taskName, String groupName) {
		if (StringUtils.isEmpty(groupName)) {
			groupName = "DEFAULT";
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Suspending task: group:" + groupName + " name:" + taskName);
		}
		try {
			getSchedulerImpl().pauseTrigger(TriggerKey.triggerKey(taskName, groupName));

		} catch (org.quartz.SchedulerException e) {
			logger.warn("Exception trying to suspend task" + taskName, e);
		}
	}

	/**
	 * Suspend a task group with the given task group name. The tasks will be
	 * suspended but not actually removed from the scheduler. The tasks can be
	 * resumed by calling one of the resumeTaskGroup methods
	 * 
	 * @param groupName The name of the task group to suspend
	 */
	public void suspendTaskGroup(String groupName) {
		if (logger.isDebugEnabled()) {
			logger.debug("Suspending task group:" + groupName);
		}
		try {
			getSchedulerImpl().pauseTriggers(GroupMatcher.triggerGroupEquals(groupName));

		} catch (org.quartz.SchedulerException e) {
			logger.warn("Exception trying to suspend task group" + groupName, e);
		}
	}

	/**
	 * Resume a task group with the given task group name. All the tasks will be
	 * resumed.
	 * 
	 * @param groupName The name of the task group to resume
	 */
	public void resumeTaskGroup(String groupName, long suspendDuration) {
		resumeTaskGroup(groupName, suspendDuration, true);
	}

	/**
	 * Resume a task group with the given task group name. All the tasks will be
	 * resumed.
	 * 
	 * @param groupName The name of the task group to resume
	 */
	public void resumeTaskGroup(String groupName, long suspendDuration, boolean excludeHolidays) {
		if (logger.isDebugEnabled()) {
			logger.debug("Resuming task group:" + groupName);
		}
		try {
			if (suspendDuration > 0) {

				Set<TriggerKey> arr = getSchedulerImpl().getTriggerKeys(GroupMatcher.triggerGroupEquals(groupName));
				for (TriggerKey key : arr) {
					Trigger t = getSchedulerImpl().getTrigger(key);
					Date nextFireTime = t.getNextFireTime();
					Date newStartDate = new Date(nextFireTime.getTime() + suspendDuration);
					Trigger newTrigger = cloneTrigger(t, newStartDate, excludeHolidays);
					getSchedulerImpl().rescheduleJob(key, newTrigger);
				}
				// the rescheduled triggers stay paused while the group is paused
				getSchedulerImpl().resumeTriggers(GroupMatcher.triggerGroupEquals(groupName));
			} else {
				getSchedulerImpl().resumeTriggers(GroupMatcher.triggerGroupEquals(groupName));
			}
		} catch (org.quartz.SchedulerException e) {
			logger.warn("Exception trying to resume task group" + groupName, e);
		}
	}

	/**
	 * Suspends the Scheduler, in effect all running tasks will be paused
	 */
	public void suspendService() {
		try {
			getSchedulerImpl().pauseAll();
		} catch (org.quartz.SchedulerException e) {
			logger.warn("Exception when trying to suspend service", e);
		}

	}

	/**
	 * Resumes the suspended scheduler
	 */
	public void resumeService() {
		try {
			getSchedulerImpl().resumeAll();
		} catch (org.quartz.SchedulerException e) {
			logger.warn("Exception when trying to resume service", e);
		}
	}

	/**
	 * Gets the next fireTime for the recurrence
	 * 
	 * @param recurrenceName
	 * @param recurrenceGroup
	 */
	public Date getNextFireTime(String recurrenceName, String recurrenceGroup) {
		try {
			Trigger trig = getSchedulerImpl().getTrigger(TriggerKey.triggerKey(recurrenceName, recurrenceGroup));
			if (trig == null) {
				return null;
			}
			return trig.getNextFireTime();
		} catch (org.quartz.SchedulerException e) {
			logger.warn("SchedulerException when fetching next", e);
			return null;
		}
	}

	/**
	 * Gets the time elapsed if the trigger is simple - from last fired time, using
	 * the repeatinterval. If this does not make sense because the trigger is cron -
	 * where there are no intervals - - then 0 is returned
	 * 
	 * @param recurrenceName
	 * @param recurrenceGroup
	 */
	public long getTimeElapsed(String recurrenceName, String recurrenceGroup) {
		try {
			Trigger trig = getSchedulerImpl().getTrigger(TriggerKey.triggerKey(recurrenceName, recurrenceGroup));
			// A null trigger, meaning no such recurrence, also lands here and returns 0, just as a
			// cron trigger does.
			if (!(trig instanceof SimpleTrigger)) {
				return 0;
			}
			SimpleTrigger simpleTrig = (SimpleTrigger) trig;
			JobDetail jobDetail = getSchedulerImpl()
					.getJobDetail(JobKey.jobKey(simpleTrig.getJobKey().getName(), simpleTrig.getJobKey().getGroup()));
			long timeElapsed = 0;
			if (jobDetail != null && jobDetail.getJobDataMap().containsKey(SUSPEND_TIME_KEY)) {
				long suspendTimeMillis = jobDetail.getJobDataMap().getLong(SUSPEND_TIME_KEY);
				long origNextFiretime = trig.getNextFireTime().getTime();
				// Elapsed time is measured up to the moment of suspension, not up to now. For
				// example, interval 60000 ms, next fire at 100000 and suspended at 70000 gives
				// 60000 - 30000 = 30000 ms.
				timeElapsed = simpleTrig.getRepeatInterval() - (origNextFiretime - suspendTimeMillis);
			} else {
				Date now = new Date();
				// For example, interval 60000 ms and next fire 20000 ms from now gives 40000 ms
				// elapsed since the last fire.
				timeElapsed = simpleTrig.getRepeatInterval()
						- (simpleTrig.getNextFireTime().getTime() - now.getTime());
			}
			// A negative result (next fire further off than one interval, such as a delayed start)
			// is reported as 0.
			if (timeElapsed <= 0) {
				return 0;
			}
			return timeElapsed;
		} catch (org.quartz.SchedulerException e) {
			logger.warn("SchedulerException when fetching next", e);
			return 0;
		}
	}

	/**
	 * Gets the list of recurrence groups, used by the scheduler.
	 */
	public List<String> getRecurrenceGroups() {
		List<String> groups = new ArrayList<String>();
		try {
			List<String> arr = getSchedulerImpl().getTriggerGroupNames();
			for (String group : arr) {
				groups.add(group);
			}
		} catch (org.quartz.SchedulerException e) {
			logger.error("Unable to fetch group names", e);

		}
		return groups;
	}

	/**
	 * Gets the list of recurrence names, used by the scheduler.
	 */
	public List<String> getRecurrenceNames(String group) {
		List<String> names = new ArrayList<String>();
		try {
			Set<TriggerKey> arr = getSchedulerImpl().getTriggerKeys(GroupMatcher.triggerGroupEquals(group));
			for (TriggerKey key : arr) {
				names.add(key.getName());
			}
		} catch (org.quartz.SchedulerException e) {
			logger.error("Unable to fetch names", e);
		}
		return names;
	}

	public boolean isTaskSuspended(String taskName, String taskGroup) {

		try {
			Trigger.TriggerState state = getSchedulerImpl().getTriggerState(TriggerKey.triggerKey(taskName, taskGroup));
			// A missing trigger has state NONE, so it is reported as not suspended.
			return state.equals(Trigger.TriggerState.PAUSED);
		} catch (org.quartz.SchedulerException e) {
			logger.error("Error in checking task state", e);
			return false;
		}

	}

	public List<String> getGroupNames() throws SchedulerException {
		try {
			return getSchedulerImpl().getJobGroupNames();
		} catch (org.quartz.SchedulerException e) {
			logger.error("Unable to fetch job group names", e);
			throw new SchedulerException(e);
		}
	}

	public List<String> getTaskNames(String group) throws SchedulerException {

		try {
			Set<JobKey> jobKeys = getSchedulerImpl().getJobKeys(GroupMatcher.jobGroupEquals(group));

			List<String> list = new ArrayList<String>();
			for (JobKey key : jobKeys) {
				list.add(key.getName());
			}
			return list;
		} catch (org.quartz.SchedulerException e) {
			logger.error("Unable to fetch job group names", e);
			throw new SchedulerException(e);
		}
	}

	public List<TaskConfig> getScheduledTasks() throws SchedulerException {
		List<TaskConfig> configs = new ArrayList<TaskConfig>();
		List<String> groups = getGroupNames();
		for (String group : groups) {
			List<String> names = getTaskNames(group);

			for (String name : names) {
				TaskConfig tc = getScheduledTask(name, group);
				if (tc != null) {
					configs.add(tc);
				}
			}
		}
		return configs;
	}

	public TaskConfig getScheduledTask(String name, String group) {
		try {
			JobDetail detail = getSchedulerImpl().getJobDetail(JobKey.jobKey(name, group));
			if (detail == null) {
				return null;
			}
			JobDataMap jobMap = detail.getJobDataMap();
			TaskConfig tc = new TaskConfig();
			tc.setClassName(jobMap.getString(TASK_CONFIG_CLASS_NAME));
			tc.setGroup(group);
			tc.setName(name);
			// All job data entries are copied, including the reserved class-name entry.
			Set<Map.Entry<String, Object>> s = jobMap.entrySet();
			for (Map.Entry<String, Object> entry : s) {
				tc.addParameter(entry.getKey(), entry.getValue());
			}
			TriggerKey key = TriggerKey.triggerKey(name, group);
			Trigger trigger = getSchedulerImpl().getTrigger(key);

			// A job with no trigger under its own name and group is left out of the results.
			if (trigger == null) {
				return null;
			}
			tc.setNextFireDate(trigger.getNextFireTime());
			Trigger.TriggerState state = getSchedulerImpl().getTriggerState(key);
			tc.setPaused(state.equals(Trigger.TriggerState.PAUSED));
			return tc;

		} catch (org.quartz.SchedulerException e) {
			logger.error("Unable to fetch job detail", e);
			return null;
		}
	}

	private Trigger cloneTrigger(Trigger t, Date newStartDate, boolean excludeHolidays) {

		TriggerBuilder tb = TriggerBuilder.newTrigger();
		tb.withIdentity(t.getKey());
		tb.forJob(t.getJobKey());

		String calendar = t.getCalendarName();
		Calendar cal = null;
		// When holidays are not excluded, the clone drops the original calendar and fires on
		// excluded days too.
		if (excludeHolidays && calendar != null) {
			tb.modifiedByCalendar(calendar);
			cal = getCalendar(calendar);
		}
		if (t instanceof SimpleTrigger) {
			SimpleTrigger st = (SimpleTrigger) t;
			SimpleScheduleBuilder sb = SimpleScheduleBuilder.simpleSchedule();
			sb.withIntervalInMilliseconds(st.getRepeatInterval());
			sb.withRepeatCount(st.getRepeatCount());
			// A one-shot trigger (repeat count 0) has its start moved off the calendar's excluded
			// days so that it still fires once; repeating triggers let the calendar skip excluded
			// fire times on their own.
			if (excludeHolidays && st.getRepeatCount() == 0 && cal != null) {
				newStartDate = SimpleRecurrence.adjustStartDate(cal, new Date(), newStartDate);
			}
			tb.withSchedule(sb);
		} else if (t instanceof CronTrigger) {
			CronScheduleBuilder sb = CronScheduleBuilder.cronSchedule(((CronTrigger) t).getCronExpression());
			TimeZone tz = ((CronTrigger) t).getTimeZone();
			// The original time zone is kept so that cron fire times do not move to the server's
			// default zone.
			if (tz != null) {
				sb.inTimeZone(tz);
			}
			tb.withSchedule(sb);
		}
		tb.startAt(newStartDate);
		Date endDate = t.getEndTime();
		// The original end time is kept. A new start later than that end leaves a trigger that
		// never fires.
		if (endDate != null) {
			tb.endAt(endDate);
		}
		return tb.build();

	}

	/**
	 * This registers a shutdown hook to shutdown the scheduler.
	 */
	private void addShutdownHook() {
		if (!Boolean.getBoolean("disableShutdownHooks")) {
			Runtime.getRuntime().addShutdownHook(new Thread() {

				public void run() {
					SchedulerServiceImpl.logger.info("Shutting down Scheduler Service");
					SchedulerServiceImpl.this.shutdown();
					SchedulerServiceImpl.logger.info("Scheduler Service shutdown successfully");
				}
			});
		}
	}
}
