package com.bt.platform.services.process.impl;

import com.bt.platform.services.process.IllegalStateTransitionException;
import com.bt.platform.services.process.ProcessExecutionContext;
import com.bt.platform.services.process.ProcessExecutionException;
import com.bt.platform.services.process.ProcessInstantiationException;
import com.bt.platform.services.process.RemoteProcessRef;
import com.bt.platform.services.process.State;
import com.bt.platform.services.process.config.ProcessDefinition;
import com.bt.platform.services.process.config.ProcessDefinitionRepository;
import com.bt.platform.services.process.config.ProcessExecutionMBean;
import com.bt.platform.services.process.config.ProcessLifeCycleDefinition;
import com.bt.platform.services.process.event.AbstractEvent;
import com.bt.platform.services.process.event.BroadcastEvent;
import com.bt.platform.services.process.event.Event;
import com.bt.platform.services.process.event.StateChangeEvent;
import com.bt.platform.services.process.impl.cluster.ClusterInterfaceFactory;
import com.bt.platform.services.process.impl.rmi.RemoteEventResponse;
import com.bt.platform.services.process.impl.rmi.RemoteProcessExecutionEngineClient;
import com.bt.platform.services.rules.RuleExecutionContext;
import com.bt.platform.utils.logger.Logger;

import java.lang.management.ManagementFactory;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import java.util.regex.Pattern;

/**
 * Singleton dispatcher of events to process instances. Synchronous events run on the caller's
 * thread and asynchronous ones on the thread pool of their process. Events of one instance of a
 * non synchronous process pass through the event queue of that instance one at a time.
 */
public final class ProcessExecutionEngine
{
	private static Logger 								logger = Logger.getLogger(ProcessExecutionEngine.class);
	/**
	 * Created eagerly when the class loads; the private constructor allows no other instance.
	 */
	private static ProcessExecutionEngine 				instance = new ProcessExecutionEngine();

	private static final String DEFAULT_EXECUTOR_NAME = "DefaultProcessExecutor";

	/**
	 * Set once the DistributedEventQueue class has been initialised.
	 */
	static volatile boolean isDistributedQueueLoaded;

	private ProcessExecutionMBean 						mbean = ProcessExecutionMBean.getInstance();
	/**
	 * Keyed by process name. Several names may map to the same default pool object.
	 */
	private Map<String, ExecutorService> 				executors = new ConcurrentHashMap<String, ExecutorService>();
	private ExecutorService 							defaultExecutor;
	/**
	 * Keyed "processName:processInstanceId", for example "Orders:17". A queue is dropped once it
	 * empties, and a thread holding a dropped queue retries with a fresh one.
	 */
	private Map<String, Queue<Event>> 					eventQueues = new ConcurrentHashMap<String, Queue<Event>>();

	private ProcessExecutionEngine()
	{
	}

	public static ProcessExecutionEngine getInstance()
	{
		return instance;
	}

	/**
	 * Returns the execution context of the current thread, creating it if needed.
	 */
	public static ProcessExecutionContext currentContext()
	{
		return ProcessExecutionContextC.current();
	}

	public static void resetCurrentContext()
	{
		ProcessExecutionContextC.reset();
	}

	public void loadProcessDefinitions(List<ProcessDefinitionRepository> repositories)
	{
		ProcessManager.getInstance().loadProcessDefinitions(repositories);
	}

	public ProcessExecutionMBean getProcessExecutionMBean()
	{
		return mbean;
	}

	/**
	 * Runs the event on its process instance, creating the instance when the event starts it. A
	 * synchronous event has been executed when this returns, with its reply in the event; an
	 * asynchronous one has been queued or handed to the thread pool of its process.
	 */
	public void run(Event event) throws ProcessExecutionException
	{
		// A broadcast event is never queued itself; only its per-instance copies go through
		// runEvent.
		if (event instanceof BroadcastEvent)
		{
			broadcast((BroadcastEvent)event);
			return;
		}
		runEvent(event);
	}

	private void runEvent(Event event) throws ProcessExecutionException
	{
		ProcessDefinition processDef = getProcessDefinition(event.getProcessName());
		String processName = processDef.getProcessName();
		// The new id is set on the event itself, so the caller can read it afterwards.
		if (event.getProcessInstanceId() == null)
		{
			event.setProcessInstanceId(ProcessManager.getInstance().generateProcessInstanceId(processName));
		}
		String processInstanceId = event.getProcessInstanceId();
		ProcessLifeCycleDefinition lifeCycleDef = processDef.getLifeCycleDefinition();
		// These events skip the queue, so events of one instance are not ordered here.
		if (processDef.isSynchronous() || !lifeCycleDef.isEventQueueRequired())
		{
			execute(event, null);
			return;
		}

		// A synchronous event for the instance that is running on this thread would wait behind
		// its own event.
		ProcessExecutionContext ctx = ProcessExecutionContextC.getCurrent();
		boolean isReentrant = ctx != null && ctx.getCurrentProcess() != null
				&& processName.equals(ctx.getCurrentProcessName())
				&& processInstanceId.equals(ctx.getCurrentProcessInstanceId());
		// The reentrancy test means this thread is executing this very instance.
		if (!event.isAsync() && isReentrant)
		{
			throw new ProcessExecutionException("sys.process.reentrantevent", "Synchronous event for the process running on the calling thread: " + event);
		}
		// An asynchronous one is dispatched by notifyEventQueue once the running event is done.
		if (isReentrant && event instanceof AbstractEvent)
		{
			((AbstractEvent)event).setAsyncDispatch(true);
		}

		String key = getEventQueueKey(processName, processInstanceId);
		Queue<Event> queue;
		boolean isTurn = true;
		// The event lock is held from enqueueing until wait. The notifier must take this lock to
		// notifyAll, and wait releases it, so a notification cannot fall between add and wait and
		// be lost.
		synchronized (event)
		{
			boolean isHead;
			while (true)
			{
				queue = eventQueues.get(key);
				if (queue == null)
				{
					// Long-running clustered processes get a queue shared across nodes; all others
					// get a local queue.
					Queue<Event> newQueue = lifeCycleDef.isLongRunning() && lifeCycleDef.isClustered()
							? new DistributedEventQueue<Event>(processName, processInstanceId)
							: new ConcurrentLinkedQueue<Event>();
					// If two threads race, only one queue is installed, and the thread that loses
					// adopts the winner's queue.
					queue = eventQueues.putIfAbsent(key, newQueue);
					if (queue == null)
					{
						queue = newQueue;
					}
				}
				synchronized (queue)
				{
					// The queue may have been dropped by notifyEventQueue in the meantime.
					if (eventQueues.get(key) != queue)
					{
						continue;
					}
					// isEmpty is asked once, before add, for every event: it tells whether this
					// event may be dispatched right away.
					isHead = queue.isEmpty();
					queue.add(event);
				}
				break;
			}
			// The head event runs at once on this thread.
			if (!isHead)
			{
				if (event.isAsync() && event.isAsyncDispatch())
				{
					// dispatched by notifyEventQueue once the events ahead of it are done
					return;
				}
				// Synchronous events, and asynchronous ones not flagged for async dispatch, block
				// the caller here until their turn.
				isTurn = waitForTurn(event, lifeCycleDef);
			}
		}
		// Even after a timeout the event may have become head between waking and this check, so
		// the queue is re-examined under its lock.
		if (!isTurn)
		{
			// The event lock is released first, since queue notifiers lock the queue, then the event.
			synchronized (queue)
			{
				Iterator<Event> it = queue.iterator();
				// Being head means a notifier has already handed the queue to this event. It runs
				// despite the timeout, so the queue does not stall behind an event that never
				// runs.
				isTurn = it.hasNext() && it.next() == event;
				if (!isTurn)
				{
					queue.remove(event);
				}
			}
			if (!isTurn)
			{
				event.fail();
				throw new ProcessExecutionException("sys.process.eventqueuetimeout", "Timed out waiting in event queue for event:" + event);
			}
		}
		// The queue is passed along so that execution ends with notifyEventQueue on it.
		execute(event, queue);
	}

	/**
	 * Runs the event on the given remote node and copies back its status and reply.
	 */
	public void runRemote(Event event, String remoteNode) throws ProcessExecutionException
	{
		RemoteEventResponse response = RemoteProcessExecutionEngineClient.getInstance().run(event, remoteNode);
		// Only an AbstractEvent takes the remote status and reply; any other Event keeps its own.
		if (event instanceof AbstractEvent)
		{
			((AbstractEvent)event).setStatus(response.getStatus());
			((AbstractEvent)event).setReply(response.getReply());
		}
	}

	/**
	 * Hands an asynchronous event that has reached the head of its queue to the thread pool of
	 * its process.
	 */
	public void dispatchEvent(Event event, Queue<Event> queue) throws ProcessExecutionException
	{
		// false: the caller never blocks on the pool here, whatever the event's wait flag.
		submit(event, queue, false);
	}

	/**
	 * Called once an event of the queue has been executed: keeps track of invalid events, releases
	 * an instance that is no longer registered and passes the queue on to the next event.
	 */
	void notifyEventQueue(Queue<Event> queue, ProcessC process, Event event)
	{
		String processName = event.getProcessName();
		String processInstanceId = event.getProcessInstanceId();
		Event nextEvent = null;
		if (queue != null)
		{
			synchronized (queue)
			{
				Iterator<Event> it = queue.iterator();
				// Normally the finished event is the head and is polled. An event finished before
				// reaching the head is removed from wherever it sits.
				if (it.hasNext() && it.next() == event)
				{
					queue.poll();
				}
				else
				{
					queue.remove(event);
				}
				// The next event is read under the queue lock, before an empty queue is dropped.
				nextEvent = queue.peek();
				if (queue.size() == 0)
				{
					// The two-argument remove drops the mapping only if it still holds this queue,
					// so a queue newly created under the same key is kept.
					eventQueues.remove(getEventQueueKey(processName, processInstanceId), queue);
				}
			}
		}
		ProcessManager.getInstance().notifyNextEvent(nextEvent, processName, processInstanceId);

		if (process != null)
		{
			process.isSuccessfulTransition = true;
			State state = process.getCurrentState();
			try
			{
				if (state != null && state.isEndState())
				{
					ProcessManager.getInstance().removeInvalidEvent(event, true);
				}
				else
				{
					if (event.getAttribute("_EventRuntimeId") != null)
					{
						ProcessManager.getInstance().removeInvalidEvent(event, false);
					}
					// Replay only after a successful event that changed state: an unchanged state
					// accepts the same events as before, so no kept event could newly match.
					if (state != null && event.isSucceeded() && isStateChanged(event) && mbean.isAutoProcessInvalidEvents())
					{
						replayInvalidEvent(processName, processInstanceId, state.getName());
					}
				}
			}
			catch (Exception e)
			{
				// Errors are logged, not thrown, so the release and the next event's dispatch
				// below still happen.
				logger.error("Exception in processing invalid events of process:" + process, e);
			}
			// Released once: after the first release the object no longer carries this instance id
			// (it may already serve another instance).
			if (processInstanceId != null && processInstanceId.equals(process.getProcessInstanceId())
					&& ProcessManager.getInstance().getProcess(processName, processInstanceId) != process)
			{
				ProcessManager.getInstance().releaseProcess(process);
			}
		}

		if (nextEvent != null)
		{
			// A flagged next event is submitted from this thread. Otherwise its own thread is
			// waiting in waitForTurn holding its event lock until wait, and notifyAll wakes it.
			if (nextEvent.isAsync() && nextEvent.isAsyncDispatch())
			{
				try
				{
					// On failure submit has already passed the queue on, so logging here leaves
					// nothing stalled.
					dispatchEvent(nextEvent, queue);
				}
				catch (Exception e)
				{
					logger.error("Exception in processing next event:" + nextEvent, e);
				}
			}
			else
			{
				synchronized (nextEvent)
				{
					nextEvent.notifyAll();
				}
			}
		}
	}

	/**
	 * Passes a notification from another node to the distributed event queue of the instance.
	 */
	public void notifyEventQueue(long eventQueueObjectId, String processName, String processInstanceId)
	{
		// Before the DistributedEventQueue class is initialised no such queue can exist, so the
		// map lookup is skipped.
		Queue<Event> queue = isDistributedQueueLoaded ? eventQueues.get(getEventQueueKey(processName, processInstanceId)) : null;
		if (queue instanceof DistributedEventQueue)
		{
			((DistributedEventQueue<Event>)queue).notifyEventQueue(eventQueueObjectId);
		}
		else if (logger.isDebugEnabled())
		{
			logger.debug("No distributed event queue for process:" + processName + ":" + processInstanceId);
		}
	}

	/**
	 * Starts the auto start instance of the process with the first event of its start state,
	 * unless that instance is already alive.
	 */
	public void executeAutoStart(ProcessDefinition processDef)
	{
		String processName = processDef.getProcessName();
		String processInstanceId = processDef.getAutoStartProcessInstanceId();
		try
		{
			// Skipped if the instance is held in memory or, for a long-running process with a
			// fixed id, ProcessManager reports it running.
			if (ProcessManager.getInstance().getProcess(processName, processInstanceId) != null
					|| (processInstanceId != null && processDef.getLifeCycleDefinition().isLongRunning()
						&& ProcessManager.getInstance().isProcessRunning(processName, processInstanceId)))
			{
				if (logger.isInfoEnabled())
				{
					logger.info("Auto start process already running:" + processName + ":" + processInstanceId);
				}
				return;
			}
			Set<String> events = processDef.getStartNodeDefinition().getDefinedEvents();
			// The first name the start node's set yields, or null when it defines none.
			String eventName = (events != null && !events.isEmpty()) ? events.iterator().next() : null;
			StateChangeEvent event = new StateChangeEvent(eventName, processInstanceId, processName, ProcessExecutionEngine.class.getName());
			// Run synchronously, so a failure reaches the catch below and is logged instead of
			// surfacing on a pool thread.
			event.setAsync(false);
			if (logger.isInfoEnabled())
			{
				logger.info("Auto starting process:" + processName + ":" + processInstanceId);
			}
			run(event);
		}
		catch (Exception e)
		{
			logger.error("Unable to auto start process:" + processName, e);
		}
	}

	public void suspend(String processName, String processInstanceId)
	{
		ProcessManager.getInstance().updateProcessStatus(processName, processInstanceId, true);
	}

	/**
	 * Resumes the instance and replays an event kept as invalid that its current state accepts.
	 */
	public void resume(String processName, String processInstanceId)
	{
		String currentState = ProcessManager.getInstance().updateProcessStatus(processName, processInstanceId, false);
		// A null state gives nothing to replay against.
		if (currentState != null && mbean.isAutoProcessInvalidEvents())
		{
			replayInvalidEvent(processName, processInstanceId, currentState);
		}
	}

	/**
	 * Runs the task on the thread pool of the process, or on the default pool.
	 */
	public void executeAsync(Runnable task, String processName)
	{
		ExecutorService executor = getExecutorService(processName);
		// getExecutorService returns null for an unknown process; the task then runs on the
		// default pool.
		if (executor == null)
		{
			executor = getDefaultExecutorService();
		}
		executor.execute(task);
	}

	/**
	 * Returns the thread pool of the process, created on first use from its life cycle definition;
	 * null if the process is not loaded.
	 */
	public ExecutorService getExecutorService(String processName)
	{
		if (processName == null)
		{
			return getDefaultExecutorService();
		}
		// Checked once without a lock, then again under the executors lock, so two threads never
		// create two pools for one process. The definition is fetched outside the lock.
		ExecutorService executor = executors.get(processName);
		if (executor == null)
		{
			ProcessDefinition processDef;
			try
			{
				processDef = ProcessManager.getInstance().getProcessDefinition(processName);
			}
			catch (IllegalArgumentException e)
			{
				logger.warn("No executor for unknown process:" + processName);
				return null;
			}
			ProcessLifeCycleDefinition lifeCycleDef = processDef.getLifeCycleDefinition();
			synchronized (executors)
			{
				executor = executors.get(processName);
				if (executor == null)
				{
					// The shared default pool is stored under the process name.
					if (lifeCycleDef.isDefaultThreadPool())
					{
						executor = getDefaultExecutorService();
					}
					else
					{
						executor = createExecutor(processName, lifeCycleDef.getMinThreadPoolSize(), lifeCycleDef.getMaxThreadPoolSize(),
								lifeCycleDef.getIdleThreadKeepAliveTime(), lifeCycleDef.isQueueUpRequests(),
								lifeCycleDef.isPreCreateMinThreads(), lifeCycleDef.isRejectTaskOnSaturation());
					}
					executors.put(processName, executor);
				}
			}
		}
		return executor;
	}

	/**
	 * Returns the shared thread pool, sized from the ProcessExecutionMBean.
	 */
	public synchronized ExecutorService getDefaultExecutorService()
	{
		// Guarded by this object's lock, which recreateExecutors also takes before clearing the
		// field.
		if (defaultExecutor == null)
		{
			defaultExecutor = createExecutor(DEFAULT_EXECUTOR_NAME, mbean.getDefaultMinPoolSize(), mbean.getDefaultMaxPoolSize(),
					mbean.getDefaultKeepAliveTime(), mbean.isQueueUpRequests(), mbean.isPreCreateMinThreads(),
					mbean.rejectTaskOnSaturation());
		}
		return defaultExecutor;
	}

	/**
	 * Shuts the thread pools down, letting submitted tasks finish; new pools are created on next
	 * use with the current settings.
	 */
	public void recreateExecutors()
	{
		Set<ExecutorService> oldExecutors;
		synchronized (executors)
		{
			// The set removes duplicates, so a pool shared by several names is shut down once.
			oldExecutors = new HashSet<ExecutorService>(executors.values());
			executors.clear();
		}
		synchronized (this)
		{
			if (defaultExecutor != null)
			{
				oldExecutors.add(defaultExecutor);
				defaultExecutor = null;
			}
		}
		for (ExecutorService executor : oldExecutors)
		{
			// shutdown, not shutdownNow: tasks already queued still run on the old pool.
			executor.shutdown();
		}
	}

	private void execute(Event event, Queue<Event> queue) throws ProcessExecutionException
	{
		if (event.isAsync())
		{
			submit(event, queue, event.isWait());
		}
		else
		{
			runSync(event, queue);
		}
	}

	/**
	 * Runs the event on this thread, in a context of its own; the caller's context is restored
	 * afterwards.
	 */
	private void runSync(Event event, Queue<Event> queue) throws ProcessExecutionException
	{
		// The caller's contexts are saved and cleared so the event runs in fresh ones. They are
		// restored in finally even when the transition throws.
		ProcessExecutionContext callerCtx = ProcessExecutionContextC.getCurrent();
		RuleExecutionContext callerRuleCtx = RuleExecutionContext.getCurrent();
		ProcessExecutionContextC.setCurrent(null);
		RuleExecutionContext.setCurrent(null);
		ProcessC process = null;
		try
		{
			process = (ProcessC)ProcessManager.getInstance().getProcess(event);
			if (process == null)
			{
				runClustered(event);
				return;
			}
			process.start();
			process.setEventQueue(queue);
			process.transition(event);
		}
		finally
		{
			ProcessExecutionContextC.setCurrent(callerCtx);
			RuleExecutionContext.setCurrent(callerRuleCtx);
			// Runs in finally, so the queue moves on even when the transition throws. It also runs
			// after the restore, so a replay starts in the caller's context.
			notifyEventQueue(queue, process, event);
		}
	}

	/**
	 * Sets the event on its instance and hands the instance to the thread pool of its process. An
	 * event the instance refuses is kept as invalid, and the queue moves on.
	 */
	private void submit(Event event, Queue<Event> queue, boolean isWait) throws ProcessExecutionException
	{
		ProcessC process = null;
		Future<?> future = null;
		try
		{
			process = (ProcessC)ProcessManager.getInstance().getProcess(event);
			if (process == null)
			{
				runClustered(event);
			}
			else
			{
				process.start();
				process.setEventQueue(queue);
				// The transition is made on the caller's thread, so a refused event throws here,
				// before the pool is involved.
				process.transition(event);
				ExecutorService executor = getExecutorService(event.getProcessName());
				future = executor.submit((Callable<?>)process);
			}
		}
		catch (Exception e)
		{
			// A refused event is kept as invalid, for replay once a later state accepts it; any
			// other failure marks the event failed. Either way the queue is passed on before
			// rethrowing, so later events are not blocked.
			if (e instanceof IllegalStateTransitionException)
			{
				event.invalid();
				ProcessManager.getInstance().addInvalidEvent(event);
			}
			else
			{
				event.fail();
			}
			notifyEventQueue(queue, process, event);
			if (e instanceof ProcessExecutionException)
			{
				throw (ProcessExecutionException)e;
			}
			throw new ProcessExecutionException(e, "Unable to dispatch event:" + event);
		}
		// future is null only after runClustered returned normally, so the event is done remotely
		// and the local queue is released now.
		if (future == null)
		{
			// run on the node holding the instance
			notifyEventQueue(queue, null, event);
		}
		else if (isWait)
		{
			long timeout = event.getWaitTimeout();
			try
			{
				// A timeout of zero or less waits without limit. A timeout, interrupt or task
				// exception is not rethrown, so the caller may return while the event still runs.
				if (timeout > 0)
				{
					future.get(timeout, TimeUnit.MILLISECONDS);
				}
				else
				{
					future.get();
				}
			}
			catch (TimeoutException e)
			{
				logger.warn("Timed out waiting for event:" + event);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
			catch (ExecutionException e)
			{
				logger.error("Exception in process execution for event:" + event, e.getCause());
			}
		}
	}

	/**
	 * Waits, holding the event lock, until notifyEventQueue or the distributed queue notifies the
	 * event; false on timeout or interrupt.
	 */
	private boolean waitForTurn(Event event, ProcessLifeCycleDefinition lifeCycleDef)
	{
		// A positive event timeout wins; otherwise the life cycle value is used, with negatives
		// raised to 0, which Object.wait treats as no limit. For example, event 0 and life cycle
		// 5000 give 5000 ms; event 0 and life cycle -1 wait forever.
		long timeout = event.getWaitTimeout() > 0 ? event.getWaitTimeout() : lifeCycleDef.getEventQueueWaitTimeout();
		if (timeout < 0)
		{
			timeout = 0;
		}
		long startTime = System.currentTimeMillis();
		try
		{
			event.wait(timeout);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			return false;
		}
		// True only when woken before the timeout elapsed. For example, with 5000 ms, woken at
		// 4990 gives true and at 5000 gives false, and runEvent then re-checks the queue head.
		return timeout == 0 || System.currentTimeMillis() - startTime < timeout;
	}

	/**
	 * Sends the event to the node that holds the instance of a clustered process.
	 */
	private void runClustered(Event event) throws ProcessExecutionException
	{
		// A RemoteException marks the event failed before it is rethrown.
		RemoteProcessRef processRef = ClusterInterfaceFactory.getInstance().getDefaultClusterInterface()
				.lookup(event.getProcessName(), event.getProcessInstanceId());
		try
		{
			processRef.run(event);
		}
		catch (RemoteException e)
		{
			event.fail();
			throw new ProcessExecutionException(e, "Unable to run event on remote process:" + event);
		}
	}

	/**
	 * Runs a copy of the event on every instance in memory of the named process, or of every
	 * process, whose instance id matches the pattern of the event.
	 */
	private void broadcast(BroadcastEvent event) throws ProcessExecutionException
	{
		Collection<String> processNames = event.getProcessName() != null
				? Collections.singletonList(event.getProcessName())
				: ProcessManager.getInstance().getProcessNames();
		// The pattern must match the whole id: "ord-.*" matches "ord-7" but not "xord-7".
		Pattern pattern = event.getProcessInstancePattern() != null ? Pattern.compile(event.getProcessInstancePattern()) : null;
		for (String processName : processNames)
		{
			Set<String> processInstanceIds = ProcessManager.getInstance().getProcessInstances(processName);
			if (processInstanceIds == null)
			{
				continue;
			}
			// Iterates a copy, since running events can add or remove instances meanwhile.
			for (String processInstanceId : new ArrayList<String>(processInstanceIds))
			{
				if (pattern == null || pattern.matcher(processInstanceId).matches())
				{
					BroadcastEvent copy;
					try
					{
						// A clone failure stops the broadcast; copies already run are not undone.
						copy = (BroadcastEvent)event.clone();
					}
					catch (CloneNotSupportedException e)
					{
						throw new ProcessExecutionException(e, "Unable to copy broadcast event");
					}
					// Each copy gets its own attribute map, so attributes set while one instance
					// runs do not show in another's event.
					copy.setAttributes(new HashMap<String, Object>(event.getAttributes()));
					copy.setProcessName(processName);
					copy.setProcessInstanceId(processInstanceId);
					// runEvent, not run, so the copy is not broadcast again.
					runEvent(copy);
				}
			}
		}
	}

	/**
	 * Runs asynchronously the oldest event kept as invalid that the given state accepts, unless it
	 * is already queued.
	 */
	private void replayInvalidEvent(String processName, String processInstanceId, String stateName)
	{
		try
		{
			Set<String> definedEvents = ProcessManager.getInstance().getProcessDefinition(processName).getDefinedEvent(stateName);
			// A state that takes no event has none to replay.
			if (definedEvents != null && definedEvents.isEmpty())
			{
				return;
			}
			Event invalidEvent = ProcessManager.getInstance().getInvalidEvent(processName, processInstanceId, definedEvents);
			if (invalidEvent == null)
			{
				return;
			}
			Queue<Event> queue = eventQueues.get(getEventQueueKey(processName, processInstanceId));
			// Already waiting in the queue; dispatching it again would run it twice.
			if (queue != null && queue.contains(invalidEvent))
			{
				return;
			}
			if (logger.isDebugEnabled())
			{
				logger.debug("Replaying invalid event: " + invalidEvent);
			}
			// Reopened and flagged so that, if it is not head, it waits in the queue and
			// notifyEventQueue dispatches it, instead of blocking this thread.
			if (invalidEvent instanceof AbstractEvent)
			{
				((AbstractEvent)invalidEvent).setStatus(AbstractEvent.STATUS_OPEN);
				((AbstractEvent)invalidEvent).setAsyncDispatch(true);
			}
			invalidEvent.setAsync(true);
			run(invalidEvent);
		}
		catch (Exception e)
		{
			logger.error("Unable to replay invalid event for process:" + processName + ":" + processInstanceId, e);
		}
	}

	/**
	 * An exception from isStateChanged counts as no change, so no replay follows.
	 */
	private boolean isStateChanged(Event event)
	{
		try
		{
			return event.isStateChanged();
		}
		catch (RuntimeException e)
		{
			return false;
		}
	}

	private ProcessDefinition getProcessDefinition(String processName) throws ProcessInstantiationException
	{
		try
		{
			return ProcessManager.getInstance().getProcessDefinition(processName);
		}
		catch (IllegalArgumentException e)
		{
			// An unknown process name becomes a ProcessInstantiationException with code
			// sys.process.invalidprocessname.
			throw new ProcessInstantiationException(e, "sys.process.invalidprocessname", null, e.getMessage());
		}
	}

	private static String getEventQueueKey(String processName, String processInstanceId)
	{
		// For example, "Orders" and "17" give "Orders:17".
		return processName + ":" + processInstanceId;
	}

	private static ExecutorService createExecutor(final String name, int minPoolSize, int maxPoolSize, long keepAliveTime,
			boolean isQueueUpRequests, boolean isPreCreateMinThreads, boolean isRejectTaskOnSaturation)
	{
		// ThreadPoolExecutor rejects a maximum below the core size, so min 10 with max 4 becomes
		// 10 and 10.
		if (maxPoolSize < minPoolSize)
		{
			maxPoolSize = minPoolSize;
		}
		// Queued requests wait for one of the minimum threads; otherwise threads are added up to the
		// maximum, and a saturated pool rejects the task or runs it on the caller's thread.
		BlockingQueue<Runnable> workQueue = isQueueUpRequests ? new LinkedBlockingQueue<Runnable>() : new SynchronousQueue<Runnable>();
		// With the unbounded LinkedBlockingQueue no thread beyond the minimum is started and the
		// handler never acts; only the SynchronousQueue saturates.
		RejectedExecutionHandler handler = isRejectTaskOnSaturation ? new ThreadPoolExecutor.AbortPolicy() : new ThreadPoolExecutor.CallerRunsPolicy();
		ThreadFactory threadFactory = new ThreadFactory()
		{
			private AtomicInteger threadNo = new AtomicInteger();

			public Thread newThread(Runnable r)
			{
				// Threads are named, for example, "DefaultProcessExecutor-1",
				// "DefaultProcessExecutor-2".
				Thread t = new Thread(r, name + "-" + threadNo.incrementAndGet());
				// Daemon threads do not keep the JVM alive.
				t.setDaemon(true);
				return t;
			}
		};
		// keepAliveTime is in seconds and applies only to threads above the minimum.
		ThreadPoolExecutor executor = new ThreadPoolExecutor(minPoolSize, maxPoolSize, keepAliveTime, TimeUnit.SECONDS,
				workQueue, threadFactory, handler);
		if (isPreCreateMinThreads)
		{
			executor.prestartAllCoreThreads();
		}
		if (logger.isInfoEnabled())
		{
			logger.info("Created process executor:" + name + " min:" + minPoolSize + " max:" + maxPoolSize);
		}
		// The pool's monitor goes on the platform MBean server, in place of the one of a pool it recreates.
		try
		{
			MBeanServer server = ManagementFactory.getPlatformMBeanServer();
			// A name containing ":", "," or "=" makes a malformed ObjectName, a JMException that
			// is only logged; the pool is still returned.
			ObjectName monitorName = new ObjectName(server.getDefaultDomain() + ":type=ProcessExecutor,name=" + name);
			if (server.isRegistered(monitorName))
			{
				// registerMBean fails on a name already taken, so a recreated pool's old monitor
				// is unregistered first.
				server.unregisterMBean(monitorName);
			}
			server.registerMBean(new ProcessExecutorMonitor(name, DEFAULT_EXECUTOR_NAME.equals(name)), monitorName);
		}
		catch (JMException e)
		{
			logger.warn("Unable to register the monitor of process executor " + name, e);
		}
		return executor;
	}
}
