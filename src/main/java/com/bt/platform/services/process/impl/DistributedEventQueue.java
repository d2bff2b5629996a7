/*
 * Coordinates, through a shared EVENT_QUEUE database table, which cluster node may dispatch the
 * next event of a process instance, while holding the events themselves in an in-memory concurrent
 * queue. isEmpty gives each incoming event an entry id, inserting a table row through a stored
 * procedure when the local queue was empty. peek asks the database which node owns the next entry
 * and, if another node does, returns null and hands the wake-up to a background notifier thread
 * that calls that node remotely. A scheduled poller task refreshes timestamps of long-held
 * entries, deletes older entries of other nodes that have gone stale, and wakes local queues whose
 * turn has come. The static block must run first: it sets up persistence, server settings, the
 * notifier thread and the poller, then clears this node's rows.
 */
package com.bt.platform.services.process.impl;

import com.bt.platform.services.exceptions.FinderException;
import com.bt.platform.services.persistence.CallableQueryResult;
import com.bt.platform.services.persistence.DAOMBeanRegistry;
import com.bt.platform.services.persistence.PersistenceService;
import com.bt.platform.services.persistence.QueryResult;
import com.bt.platform.services.persistence.QueryResultCallback;
import com.bt.platform.services.persistence.ResultSetQueryResult;
import com.bt.platform.services.persistence.SQLQueryC;
import com.bt.platform.services.persistence.hibernate.HibernateDelegator;
import com.bt.platform.services.process.EventQueueRuntime;
import com.bt.platform.services.process.ProcessId;
import com.bt.platform.services.process.RemoteProcessExecutionService;
import com.bt.platform.services.process.config.ProcessExecutionMBean;
import com.bt.platform.services.process.ejb.RemoteProcessExecutionServiceHome;
import com.bt.platform.services.process.event.AbstractEvent;
import com.bt.platform.services.process.event.Event;
import com.bt.platform.services.scheduler.InvalidRecurrenceException;
import com.bt.platform.services.scheduler.SchedulerService;
import com.bt.platform.services.scheduler.SchedulerServiceFactory;
import com.bt.platform.services.scheduler.Task;
import com.bt.platform.services.scheduler.TaskContext;
import com.bt.platform.services.scheduler.TaskExecutionException;
import com.bt.platform.services.scheduler.config.TaskConfig;
import com.bt.platform.services.scheduler.recurrence.SimpleRecurrence;
import com.bt.platform.utils.config.server.ServerMBean;
import com.bt.platform.utils.config.server.ServerMBeanC;
import com.bt.platform.utils.logger.Logger;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

public class DistributedEventQueue<E> extends ConcurrentLinkedQueue<E>{
	
	/**
	 * The static fields are shared by every queue instance and by the nested task and callback
	 * classes.
	 */
	private static PersistenceService persistenceService;
	private static ServerMBean serverMBean;
	private static ProcessExecutionMBean mbean;
	/**
	 * Remote home objects cached per node URL; getRemoteService fills this lazily and never
	 * removes entries.
	 */
	private static Map<String, RemoteProcessExecutionServiceHome> services = new ConcurrentHashMap<String, RemoteProcessExecutionServiceHome>();
	/**
	 * This server's listen URL, used as the node id in EVENT_QUEUE rows and compared with the node
	 * ids the database returns to decide local versus remote handling.
	 */
	private static String nodeUrl;
	private static Logger logger = Logger.getLogger(DistributedEventQueue.class);
	/**
	 * One callback instance serves all queues because it keeps no state between calls.
	 */
	private static NextNodeResultCallback nextNodeCallback = new NextNodeResultCallback();
	private static RemoteEventQueueNotifier remoteNodeNotifier = new RemoteEventQueueNotifier();
	
	static {
		// Built on the non-XA data source named by the DAO registry MBean.
		persistenceService = new HibernateDelegator(DAOMBeanRegistry.getInstance().getMBean().getNonXADataSourceName(), true);
		String mbeanLookupName = "config.ServerMBean";
		String mbeanRegistryName = "platform.server.ServerMBean";
		serverMBean = new ServerMBeanC(mbeanLookupName, mbeanRegistryName);
		mbean = ProcessExecutionEngine.getInstance().getProcessExecutionMBean();
		// Read before the poller is scheduled and before the cleanup below, because both of them
		// depend on this node's URL.
		nodeUrl = serverMBean.getServerListenUrl();
		logger.info("Node Url:"+nodeUrl);
		// The notifier runs as a daemon thread, so it does not keep the JVM alive on shutdown.
		Thread t = new Thread(remoteNodeNotifier, "DistributedEventQueue-RemoteNodeNotifier");
		t.setDaemon(true);
		t.start();
		// The polling interval is in seconds; scheduleEventQueuePollerTask converts it to
		// milliseconds.
		scheduleEventQueuePollerTask(mbean.getDEQPollingInterval());
		logger.info("Stuck event threshold timeout:"+mbean.getDEQStuckEventThresholdTime()+"sec");
		// Removes every row tagged with this node's URL before any queue on this node registers
		// new entries.
		deleteEventQueueEntries();
		// The engine flag is set only after every step above has finished.
		ProcessExecutionEngine.isDistributedQueueLoaded = true;
	}
	
	private String processInstanceId;
	private String processName;
	
	public DistributedEventQueue(String processName, String processInstanceId) {
		this.processName = processName;
		this.processInstanceId = processInstanceId;
	}
	
	
	/**
	 * Entry ids kept in step with the events: isEmpty appends one id per call, poll removes the
	 * head id together with the head event, and peek and notifyEventQueue read the head.
	 */
	private ConcurrentLinkedQueue<Long> eventQueueObjectIdQ = new ConcurrentLinkedQueue<Long>();
	
	@Override
	public boolean add(E o) {
		// Stamps the submit time on each event; an element that is not an AbstractEvent fails here
		// with ClassCastException.
		AbstractEvent event = (AbstractEvent)o;
		event.setSubmitTime(Calendar.getInstance());
		return super.add(o);
	}
	
	@Override
	public boolean isEmpty() {
		boolean isEmpty = super.isEmpty();
		long eventQueueObjectId = -1;
		// Another event is already queued locally, so this one only reserves a sequence id and
		// writes no table row; it will be served after the events ahead of it.
		if (!isEmpty) {
			eventQueueObjectId = createEventQueueEntryId();
			eventQueueObjectIdQ.add(eventQueueObjectId);
			if (logger.isDebugEnabled()) {
				logger.debug("Created event queue entry for received event:"+eventQueueObjectId);
			}
			return false;
		} else {
			//Add the next record in event queue for this process
			List result = insertFetchEventQueueEntry();
			Object[] params = (Object[])result.get(0);
			String nodeId = (String)params[0];
			eventQueueObjectId = ((Long)params[1]).longValue();
			eventQueueObjectIdQ.add(eventQueueObjectId);
			// Marked as running so the poller keeps refreshing its LASTREFRESHTIMESTAMP while this
			// node holds it.
			EventQueuePollerTask.addRunningEvent(eventQueueObjectId);
			if (logger.isDebugEnabled()) {
				logger.debug("Created event queue entry for received event:"+eventQueueObjectId);
			}
			// A true result means the returned entry belongs to this node; otherwise the queue
			// registers as waiting and returns false until the poller or a remote notification
			// wakes it.
			if (nodeUrl.equals(nodeId)) {
				//It is processed on the same node, dispatch the event right away
				return true;
			} else {
				//Waiting for notification from the remote node
				EventQueuePollerTask.addWaitingEvent(processInstanceId, this);
				if (logger.isDebugEnabled()) {
					logger.debug("Waiting for remote node:"+nodeId);
				}
			}	
		}
		return false;
	}
	
	@Override
	public E poll() {
		E e = super.poll();
		// The head id is removed even when no event was polled, keeping both queues aligned.
		Long eqObjectId = eventQueueObjectIdQ.poll();
		if (eqObjectId != null) {
			EventQueuePollerTask.removeRunningEvent(eqObjectId.longValue());
		}
		return e;
	}
	
	@Override
	public E peek() {
		E event = super.peek();
		Long eqObjectId = eventQueueObjectIdQ.peek();
		// The procedure reports which node owns the next entry after this one, in the same
		// [nodeId, objectId] form as the insert.
		List result = updateEventQueueEntry(eqObjectId);
		if (eqObjectId != null) {
			EventQueuePollerTask.addRunningEvent(eqObjectId);
		}
		Object[] params = (Object[])result.get(0);
		// A null node id means no other node is due, so the local head event is returned
		// unchanged.
		if (params[0] != null) {
			String nextNodeId = (String)params[0];
			//The next event belongs to another node, hand over to it and hold back locally
			if (!nextNodeId.equals(nodeUrl)) {
				if (event != null) {
					// The queue registers as waiting only when it still holds an event, so the
					// poller can wake it later.
					EventQueuePollerTask.addWaitingEvent(processInstanceId, this);
				}
				long nextEventObjectId = ((Long)params[1]).longValue();
				if (logger.isDebugEnabled()) {
					logger.debug("Notifying event dispatch to remote node:"+nextNodeId+" objId:"+nextEventObjectId);
				}
				// The remote call is queued for the notifier thread, so peek never blocks on the
				// network; returning null stops the caller from dispatching locally.
				remoteNodeNotifier.notifyRemoteEventQueue(nextNodeId, new ProcessId(processInstanceId, processName), nextEventObjectId);
				return null;
			}
		} 
		return event;
	}
	
	@Override
	public int size() {
		return super.size();
	}
	
	@Override
	public boolean contains(Object o) {
		return super.contains(o);
	}
	
	/**
	 * Cancel failures are swallowed so the deletion of this node's rows still runs.
	 */
	static void close() {
		try {
			cancelTask();
		} catch (Exception ex) {}
		deleteEventQueueEntries();
	}
	
	/**
	 * Synchronized per queue. Acts only when the notified id equals the head entry id, so
	 * notifications for another or stale entry are ignored. Asynchronously dispatched events go
	 * back to the engine; any other event has its monitor notified so threads waiting on it
	 * resume.
	 */
	public synchronized void notifyEventQueue(long nextEventQueueObjectId) {
		Long eqObjectId = eventQueueObjectIdQ.peek();
		if (logger.isDebugEnabled()) {
			logger.debug("Received notification from remote node for objId:"+nextEventQueueObjectId);
		}
		if (eqObjectId != null && nextEventQueueObjectId == eqObjectId.longValue()) {
			// Removed from the waiting map first, so the poller stops checking this instance.
			EventQueuePollerTask.removeWaitingEvent(processInstanceId);
			Event nextEvent = (Event)super.peek();
			if (nextEvent != null) {
				if (nextEvent.isAsync() && nextEvent.isAsyncDispatch()) {				
					try {
						ProcessExecutionEngine.getInstance().dispatchEvent(nextEvent,(Queue<Event>)this);
					} catch (Exception e) {
						logger.error("Exception in processing next event:"+nextEvent, e);
					}
				} else {
					synchronized(nextEvent) {
						nextEvent.notifyAll();
					}
				}
			}
		}
	}
	
	/**
	 * On any failure, every row of this instance on this node is deleted before the exception is
	 * rethrown unchecked.
	 */
	private List insertFetchEventQueueEntry() {
		try {			
			SQLQueryC query = new SQLQueryC("{call EVENTQUEUE_INSERTEVENT(?,?,?,?,?)}");
			query.setCallable(true);
			query.addQueryParameter(1, processInstanceId);
			query.addQueryParameter(2,nodeUrl);
			query.addQueryParameter(3, new Timestamp(new Date().getTime()));
			query.addOutType(4, Types.VARCHAR);
			query.addOutType(5, Types.NUMERIC);
			query.setQueryResultCallback(nextNodeCallback);
			return persistenceService.fetch(query);
		} catch (Exception e) {
			logger.error("Exception in creating event queue entry for process:"+processInstanceId, e);
			deleteEventQueueEntry(processInstanceId, nodeUrl);
			throw new RuntimeException("Exception in creating event queue entry for process:"+processInstanceId, e);
		}
	}
	
	private long createEventQueueEntryId() {
		try {
			// Reads the next value of the Oracle sequence from dual; the driver returns it as a
			// BigDecimal.
			SQLQueryC query = new SQLQueryC("SELECT SEQ_EVENTQUEUE.nextval FROM dual");
			List result = persistenceService.fetch(query);
			return ((BigDecimal)result.get(0)).longValue();
		} catch (Exception e) {
			logger.error("Exception in creating event queue entry for process:"+processInstanceId, e);
			throw new RuntimeException("Exception in creating event queue entry for process:"+processInstanceId, e);
		}
	}
	
	/**
	 * The eqObjectId argument is passed as given, including null when no id is queued.
	 */
	private List updateEventQueueEntry(Long eqObjectId) {
		try {			
			SQLQueryC query = new SQLQueryC("{call EVENTQUEUE_FETCH_NEXT_EVENT(?,?,?,?,?)}");
			query.setCallable(true);
			query.addQueryParameter(1, processInstanceId);
			query.addQueryParameter(2,nodeUrl);
			query.addQueryParameter(3, eqObjectId);
			query.addOutType(4, Types.VARCHAR);
			query.addOutType(5, Types.NUMERIC);
			query.setQueryResultCallback(nextNodeCallback);
			return persistenceService.fetch(query);
		} catch (Exception e) {
			logger.error("Exception in updating event queue entry for process:"+processInstanceId, e);
			deleteEventQueueEntry(processInstanceId, nodeUrl);
			throw new RuntimeException("Exception in updating event queue entry for process:"+processInstanceId, e);
		}
	}
	
	/**
	 * Deletes a single entry by its id and rethrows failures, which notifyWaitingEvents catches
	 * and logs.
	 */
	private void deleteEventQueueEntry(EventQueueRuntime eventQueueEntry) {
		try {
			SQLQueryC query = new SQLQueryC("DELETE FROM EVENT_QUEUE WHERE EVENTQUEUEID=?");
			query.addQueryParameter(1, Long.valueOf(eventQueueEntry.getObjectId()));
			persistenceService.executeUpdate(query);
		} catch (Exception e) {
			logger.error("Exception in deleting event queue entry for process:"+processInstanceId+" node:"+eventQueueEntry.getNodeId(), e);
			throw new RuntimeException("Exception in deleting event queue entry for process:"+processInstanceId+" node:"+eventQueueEntry.getNodeId(), e);
		}
	}
	
	/**
	 * Failures are only logged, so the exception that triggered this cleanup is the one its caller
	 * rethrows.
	 */
	private void deleteEventQueueEntry(String processInstanceId, String nodeUrl) {
		try {			
			SQLQueryC query = new SQLQueryC("DELETE FROM EVENT_QUEUE WHERE PROCESSINSTANCEID=? and NODEID=?");
			query.addQueryParameter(1, processInstanceId);
			query.addQueryParameter(2,nodeUrl);
			persistenceService.executeUpdate(query);
		} catch (Exception e) {
			logger.fatal("Exception in deleting event queue entry for process:"+processInstanceId, e);
		}
	}
	
	/**
	 * The delay is in seconds and is used both as the first-run offset and as the repeat period;
	 * for example, 30 gives a first run 30000 ms from now and then every 30000 ms.
	 */
	private static void scheduleEventQueuePollerTask(long delay) {
		TaskConfig taskConfig = new TaskConfig();
		taskConfig.setClassName(EventQueuePollerTask.class.getName());
		String taskName = "EventQueuePollerTask";
		taskConfig.setName(taskName);
		SimpleRecurrence rec = new SimpleRecurrence();
		Date d = new Date();
		long delayInMillis = delay * 1000;
		d.setTime(d.getTime() + delayInMillis);
		rec.setStartTime(d);
		rec.setName(taskName);
		rec.setJobName(taskName);
		// A repeat count of -1 is passed with the interval as the repeat period.
		rec.setRepeatCount(-1);
		rec.setRepeatInterval(delayInMillis);
		if (logger.isInfoEnabled()) {
			logger.info("Starting EventQueuePollerTask with repeat interval:"+delay+"sec");
		}
		try {
			SchedulerService schedService = SchedulerServiceFactory.getSchedulerInstance(false);
			schedService.scheduleTask(taskConfig, rec);
		} catch (InvalidRecurrenceException ire) {
			// A bad recurrence is only logged, so static setup continues without a poller.
			logger.fatal("Unable to schedule Task", ire);
		}
	}
	
	/**
	 * Cancels by the same task name used when scheduling.
	 */
	private static void cancelTask() {
		String taskName = "EventQueuePollerTask";
		SchedulerService schedService = SchedulerServiceFactory.getSchedulerInstance(false);
		schedService.cancelTask(taskName);
	}
	
	private static void deleteEventQueueEntries() {
		try {
			SQLQueryC query = new SQLQueryC("DELETE FROM EVENT_QUEUE WHERE NODEID=?");
			query.addQueryParameter(1, nodeUrl);
			persistenceService.executeUpdate(query);
		} catch (Exception e) {
			logger.fatal("Exception in deleting event queue entries", e);
		}
	}
	
	/**
	 * Reads out parameter 4 as a string and 5 as a long from the callable statement; per JDBC, a
	 * NULL numeric out value reads as 0, while a NULL string stays null, which peek checks for.
	 */
	static class NextNodeResultCallback implements QueryResultCallback
	{
	
		public List getResult(QueryResult queryResult) throws FinderException {
			try {
				CallableStatement cs = ((CallableQueryResult)queryResult).getCallableStatement();
				ArrayList list = new ArrayList(1);
				list.add(new Object[]{cs.getString(4), new Long(cs.getLong(5))});
				return list;
			} catch (Exception e) {
				logger.fatal("Unable to get next node URL", e);
				throw new FinderException(e,"Unable to get next node URL");
			}
		}
	}
	
	/**
	 * Takes a process instance id and a Runnable from the task parameters and runs the Runnable on
	 * a new thread named after the instance.
	 */
	public static class TimeoutExpireTask implements Task
	{
		static String PROCESS_INSTANCEID_KEY = "ProcessInstanceId";
		static String PROCESS_NAME_KEY = "ProcessName";
		static String POLLER_KEY = "Poller";
		
		public void execute(TaskContext context) throws TaskExecutionException {
			String processName = (String)context.getParameter(PROCESS_NAME_KEY);
			String processInstanceId = (String)context.getParameter(PROCESS_INSTANCEID_KEY);
			Runnable r = (Runnable)context.getParameter(POLLER_KEY);
			logger.fatal("Timer expired, Triggering event notify locally by polling,remote node didnt notify for process:"+processInstanceId);
			Thread t = new Thread(r, "EventQueuePoller-"+processInstanceId);
			t.start();
		}
	}
	
	/**
	 * Shares its static maps with the queues: runningEvents maps an entry id to the time it was
	 * marked running, and waitingEvents maps an instance id to an array of its waiting queue and
	 * registration time. Its static initialisers read mbean, which the outer static block sets.
	 */
	public static class EventQueuePollerTask implements Task {
		private static Map<Long, Long> runningEvents = new ConcurrentHashMap<Long, Long>();
		private static Map<String, Object[]> waitingEvents = new ConcurrentHashMap<String, Object[]>();
		/**
		 * The polling interval converted to milliseconds; the stuck threshold stays in seconds.
		 */
		private static int configuredTime = mbean.getDEQPollingInterval() * 1000;
		private static int stuckEventWaitTimeout = mbean.getDEQStuckEventThresholdTime();
		/**
		 * Set at the start of each run and read by queryEvents and notifyWaitingEvents, so one run
		 * compares every timestamp against the same moment.
		 */
		private long currentTime;
		
		/**
		 * Re-adding an id overwrites its time with now.
		 */
		public static void addRunningEvent(long eventQueueEntryId) {
			runningEvents.put(eventQueueEntryId, new Long(new Date().getTime()));
		}
		
		public static void removeRunningEvent(long eventQueueEntryId) {
			runningEvents.remove(eventQueueEntryId);
		}
		
		/**
		 * Holds one waiting queue per instance; a later registration replaces an earlier one.
		 */
		public static void addWaitingEvent(String processInstanceId, DistributedEventQueue queue) {
			waitingEvents.put(processInstanceId, new Object[]{queue, new Long(new Date().getTime())});
		}
		
		public static void removeWaitingEvent(String processInstanceId) {
			waitingEvents.remove(processInstanceId);
		}
		
		public void execute(TaskContext context) throws TaskExecutionException {
			currentTime = new Date().getTime();
			StringBuilder sb = new StringBuilder();
			// Entries held at least one interval are refreshed. Their map times are not updated
			// here, so once old enough they are refreshed on every run until removed.
			for (Map.Entry<Long, Long> entry: runningEvents.entrySet()) {
				long t = entry.getValue().longValue();
				if (currentTime-t >= configuredTime) {
					sb.append(entry.getKey()).append(",");
				}
			}
			if (sb.length() > 0) {
				// Drops the trailing comma; ids 7 and 9 give "7,9".
				sb.setLength(sb.length()-1);
				String objIds = sb.toString();
				if (logger.isDebugEnabled()) {
					logger.debug("Refreshing event queue objIds:"+objIds);
				}
				updateRefreshTime(objIds, currentTime);
			}
			
			Map<String, List<EventQueueRuntime>> events = queryEvents();
			
			if (events != null) {
				notifyWaitingEvents(events);
			}
			
		}
		
		private void updateRefreshTime(String eventQueueEntryIds, long timestamp) {
			// The IN list is formatted from the Long keys, so it contains only digits and commas.
			SQLQueryC query = new SQLQueryC("UPDATE EVENT_QUEUE SET LASTREFRESHTIMESTAMP=? WHERE EVENTQUEUEID IN ("+eventQueueEntryIds+")");
			query.addQueryParameter(1, new Timestamp(timestamp));
			try {
				persistenceService.executeUpdate(query);
			} catch (Exception e) {
				logger.warn("Exception in refreshing timestamp for events:",e);
			}
		}
		
		/**
		 * Selects only instances that have waited at least one interval and binds one placeholder
		 * per instance in the same order. It returns null when none qualify; after a failed fetch
		 * it returns whatever rows the callback had already grouped.
		 */
		private Map<String, List<EventQueueRuntime>> queryEvents() {
			StringBuilder sb = new StringBuilder();
			List<String> processInstanceIds = new ArrayList<String>();
			for (Map.Entry<String, Object[]> entry: waitingEvents.entrySet()) {
				long t = (Long)(entry.getValue()[1]);
				if (currentTime-t >= configuredTime) {
					sb.append("?,");
					processInstanceIds.add(entry.getKey());
				}
			}
			QueryEventsResultCallback callback = null;
			if (sb.length() > 0) {
				sb.setLength(sb.length()-1);
				// The ascending order makes each per-instance list follow entry order, which
				// notifyWaitingEvents relies on.
				SQLQueryC query = new SQLQueryC("SELECT EVENTQUEUEID,PROCESSINSTANCEID,NODEID,CREATEDTIMESTAMP,LASTREFRESHTIMESTAMP FROM EVENT_QUEUE WHERE PROCESSINSTANCEID IN ("+sb.toString()+") ORDER BY EVENTQUEUEID ASC");
				for (int i=0; i<processInstanceIds.size(); i++) {
					query.addQueryParameter(i+1, processInstanceIds.get(i));
				}
				callback = new QueryEventsResultCallback();
				query.setQueryResultCallback(callback);
				try {
					persistenceService.fetch(query);
				} catch (Exception e) {
					logger.warn("Exception in querying events from event queue:",e);
				}
			}
			return callback != null ? callback.eventsByProcessInstance : null;
		}
		
		/**
		 * For each still-waiting instance, finds this node's first entry. Each earlier entry whose
		 * last refresh is older than the stuck threshold is deleted. Only when every earlier entry
		 * was deleted, or there were none, is the local queue woken. Example with a 300 s
		 * threshold: earlier entries refreshed 400 s and 100 s ago leave the first deleted, the
		 * second kept, and no wake-up this run.
		 */
		private void notifyWaitingEvents(Map<String, List<EventQueueRuntime>> eventQueues) {
			for (Map.Entry<String, List<EventQueueRuntime>> entry: eventQueues.entrySet()) {
				String processInstanceId = entry.getKey();
				Object[] arr = waitingEvents.get(processInstanceId);
				// The instance may have left the waiting map since the query, for example through
				// notifyEventQueue.
				if (arr == null) {
					continue;
				}
				DistributedEventQueue queue = (DistributedEventQueue)arr[0];
				List<EventQueueRuntime> eventQueueList = entry.getValue();
				int currentNodeIndex = -1;
				boolean isAllStuckEventsCleared = true;
				for (int i=0; i<eventQueueList.size(); i++) {
					if (nodeUrl.equals(eventQueueList.get(i).getNodeId())) {
						currentNodeIndex = i; 
						break;
					} 
				}			
				// If no row belongs to this node, nothing is done for this instance this run.
				if (currentNodeIndex != -1) {
					for (int i=currentNodeIndex-1; i>=0; i--) {
						EventQueueRuntimeC runtime = (EventQueueRuntimeC)eventQueueList.get(i);
						if (logger.isDebugEnabled()) {
							logger.debug("Waiting events:"+processInstanceId+" nodeId:"+runtime.getNodeId());
						}
						Calendar lastModifiedTimestamp = runtime.getLastModifiedTimestamp();
						// Integer division gives whole seconds, so the test is strictly greater
						// than the threshold in seconds.
						long difference = (currentTime-lastModifiedTimestamp.getTimeInMillis())/1000;
						if (difference > stuckEventWaitTimeout) {
							logger.fatal("Stuck event detected in node:"+runtime.getNodeId()+" processInstanceId:"+runtime.getProcessInstanceId()
									+" objId:"+runtime.getObjectId()+" lastRefreshTime:"+lastModifiedTimestamp.getTime());
							try {
								queue.deleteEventQueueEntry(runtime);
							} catch (Exception e) {
								logger.fatal("Unable to delete stuck event",e);
							}
						} else {
							isAllStuckEventsCleared = false;
						}
					}
					if (isAllStuckEventsCleared) {
						EventQueueRuntimeC queueRuntime = (EventQueueRuntimeC)eventQueueList.get(currentNodeIndex);
						if (logger.isDebugEnabled()) {
							logger.debug("Notifying local node for process:"+queueRuntime.getProcessInstanceId()+" objId:"+queueRuntime.getObjectId());
						}
						// Passes this node's first entry id; notifyEventQueue ignores it unless it
						// matches the queue's head id.
						queue.notifyEventQueue(queueRuntime.getObjectId());
					}
				}
			}
		}
	}
	
	/**
	 * Groups result rows by process instance in the order read; getResult returns null, and
	 * callers read the grouped map from the field.
	 */
	static class QueryEventsResultCallback implements QueryResultCallback
	{
		
		private Map<String, List<EventQueueRuntime>> eventsByProcessInstance = new HashMap<String, List<EventQueueRuntime>>();
	
		public List getResult(QueryResult queryResult) throws FinderException {
			try {
				// Other result types are ignored, leaving the map empty.
				if (queryResult instanceof ResultSetQueryResult) {
					ResultSetQueryResult qr = (ResultSetQueryResult)queryResult;
					ResultSet rs = qr.getQueryResultSet();
					createEventQueue(rs);
				}
			} catch (Exception e) {
				logger.error("Unable to query event queue", e);
				throw new FinderException(e,"Unable to query event queue");
			}
			return null;
		}
		
		private void createEventQueue(ResultSet rs) throws SQLException {
			
			while(rs.next()) {
				long objectId = rs.getLong(1);
				String processInstanceId = rs.getString(2);
				String nodeId = rs.getString(3);
				Timestamp ts = rs.getTimestamp(4);
				Timestamp refreshTs = rs.getTimestamp(5);
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(ts.getTime());
				Calendar refreshCal = Calendar.getInstance();
				refreshCal.setTimeInMillis(refreshTs.getTime());
				List<EventQueueRuntime> eqs = eventsByProcessInstance.get(processInstanceId);
				if (eqs == null) {
					eqs = new ArrayList<EventQueueRuntime>();
					eventsByProcessInstance.put(processInstanceId, eqs);
				}
				EventQueueRuntimeC runtime = new EventQueueRuntimeC(objectId, processInstanceId, nodeId, c, refreshCal);
				eqs.add(runtime);
			}
		}
	}
	
	/**
	 * Producer and consumer share the remoteNodes monitor. notifyRemoteEventQueue appends
	 * [ProcessId, entry id] under the target node and wakes the thread. run copies and clears the
	 * pending lists while holding the lock, then makes the remote calls after releasing it, so
	 * callers never wait on the network.
	 */
	static class RemoteEventQueueNotifier implements Runnable {
		
		/**
		 * A plain HashMap, guarded by synchronizing on the map itself; per-node lists are cleared
		 * but never removed.
		 */
		private static Map<String, List<Object[]>> remoteNodes = new HashMap<String, List<Object[]>>(8);
		
		void notifyRemoteEventQueue(String nodeId, ProcessId processId, long eventObjectId) {
			synchronized (remoteNodes) {
				List<Object[]> processes = remoteNodes.get(nodeId);
				if (processes == null) {
					processes = new ArrayList<Object[]>();
					remoteNodes.put(nodeId, processes);
				}
				processes.add(new Object[]{processId, new Long(eventObjectId)});
				remoteNodes.notifyAll();
			}
		}
		
		public void run() {
			logger.info("RemoteEventQueueNotifier started");
			while (true) {
				Map<String, ArrayList<Object[]>> temp = null;
				synchronized(remoteNodes) {
					
					for (Map.Entry<String, List<Object[]>> entry: remoteNodes.entrySet()) {
						List<Object[]> processes = entry.getValue();
						if (processes.size() > 0) {
							if (temp == null) {
								temp = new HashMap<String, ArrayList<Object[]>>(8);
							}
							ArrayList<Object[]> tempList = new ArrayList<Object[]>(processes.size());
							temp.put(entry.getKey(), tempList);
							for (int i=0; i<processes.size(); i++) {
								tempList.add(processes.get(i));
							}
							processes.clear();
						}
					}
					
					// Waits only when nothing was copied. Because the check and the wait hold the
					// same lock that notifyRemoteEventQueue uses, an added entry cannot be missed.
					if (temp == null) {
						try {
							remoteNodes.wait();
						} catch (Exception ex) {}
					}
				}
				
				if (temp != null) {
					for (Map.Entry<String, ArrayList<Object[]>> entry: temp.entrySet()) {
						String nodeId = entry.getKey();
						ArrayList<Object[]> processes = entry.getValue();
						if (processes.size() > 0) {
							notifyRemoteNode(nodeId, processes);
						}
					}
				}
			}
		}
		
		/**
		 * Retries up to the configured count after the first attempt, sleeping the interval in
		 * seconds between tries; a count of 3 allows 4 attempts. After the last failure the batch
		 * is logged and dropped.
		 */
		private void notifyRemoteNode(String nodeId, ArrayList<Object[]> processes) {
			int retryCount = mbean.getDEQRemoteNodeRetryCount();
			int retryInterval = mbean.getDEQRemoteNodeRetryInterval();
			int count = 0;
			while (true) {
				try {
					RemoteProcessExecutionService remoteService = getRemoteService(nodeId);
					if (logger.isDebugEnabled()) {
						StringBuilder sb = new StringBuilder();
						for (int i=0; i<processes.size(); i++) {
							Object[] arr = processes.get(i);
							sb.append(arr[0]).append(":").append(arr[1]).append(",");
						}
						logger.debug("Notifying remote node:"+nodeId+" for processes:"+sb.toString());
					}
					remoteService.notifyEventQueue(processes);
				} catch (Exception e) {
					if (count != retryCount) {
						// Logs the cause's message when present, since remote exceptions usually
						// wrap the underlying error.
						String reason = e.getCause() != null ? e.getCause().getMessage() : e.getMessage();
						logger.warn("Exception in notifying remote node:"+nodeId+" exception:"+reason+" retrying...");
						count++;
						try {
							Thread.sleep(retryInterval * 1000);
						} catch (Exception ex) {}
						continue;
					} else {
						logger.fatal("Exception in notifying remote node:"+nodeId, e);
					}
				}
				break;
			}
		}

		/**
		 * Checks the cache first, then checks again while holding the lock, so each URL is looked
		 * up in JNDI at most once. The lookup uses the node URL as provider URL and the server
		 * MBean's naming credentials, and create() is called on every call for a new service
		 * reference.
		 */
		private RemoteProcessExecutionService getRemoteService(String remoteNodeUrl) throws Exception
		{
			RemoteProcessExecutionServiceHome home = services.get(remoteNodeUrl);
			if (home == null) {
				synchronized(services) {
					home = services.get(remoteNodeUrl);
					if (home == null) {
						final Hashtable<String, Object> env = new Hashtable<String, Object>();
						env.put("java.naming.factory.initial", serverMBean.getNamingInitialCtxFactory());
						env.put("java.naming.provider.url", remoteNodeUrl);
						env.put("java.naming.security.principal", serverMBean.getNamingSecurityPrincipal());
						env.put("java.naming.security.credentials", serverMBean.getNamingSecurityCredentials());	
						InitialContext ctx = new InitialContext(env);
						Object ref = ctx.lookup("ejb/ProcessExecutionService");
						home = (RemoteProcessExecutionServiceHome)PortableRemoteObject.narrow(ref, RemoteProcessExecutionServiceHome.class);
						services.put(remoteNodeUrl, home);
					}
				}
			}
			return home.create();
		}
	}
	
}
