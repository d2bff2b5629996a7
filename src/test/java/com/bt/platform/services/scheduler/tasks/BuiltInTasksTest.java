/*
 * Schedules each built-in task to run once, straight away, on the non-persistent scheduler and
 * checks its effect. The effect is either a rule recording into the shared ran list, or a
 * TestOrder process instance that appears and is then killed. ProcessTestSupport loads the process
 * definitions once before the tests. Every task goes to the "builtin" group. Tasks fire on
 * scheduler threads, so the checks poll for up to five seconds.
 */
package com.bt.platform.services.scheduler.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bt.platform.services.process.ProcessTestSupport;
import com.bt.platform.services.process.event.KillEvent;
import com.bt.platform.services.process.event.StateChangeEvent;
import com.bt.platform.services.process.impl.ProcessExecutionEngine;
import com.bt.platform.services.process.impl.ProcessManager;
import com.bt.platform.services.scheduler.SchedulerServiceFactory;
import com.bt.platform.services.scheduler.config.TaskConfig;
import com.bt.platform.services.scheduler.recurrence.SimpleRecurrence;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The scheduler's built-in tasks, scheduled on the non-persistent scheduler, reaching the rules and process engines.
 */
public class BuiltInTasksTest {
    /**
     * Rules append to this list on scheduler threads. A copy-on-write list lets those appends and
     * the reads here go ahead without locking. The rule test clears it first.
     */
    public static final List<String> ran = new CopyOnWriteArrayList<String>();

    /**
     * parameters are name, value pairs: each even index holds a name and the next index its value.
     */
    static TaskConfig task(String name, String taskClass, String... parameters) {
        TaskConfig task = new TaskConfig();
        task.setName(name);
        task.setGroup("builtin");
        task.setClassName(taskClass);
        for (int i = 0; i < parameters.length; i += 2) {
            task.addParameter(parameters[i], parameters[i + 1]);
        }
        return task;
    }

    /** Runs the task once, now. */
    static void schedule(TaskConfig task) throws Exception {
        // Only name and group are set, matching the task's keys as the service expects; interval,
        // count and start keep the recurrence's defaults.
        SimpleRecurrence once = new SimpleRecurrence();
        once.setName(task.getName());
        once.setGroup(task.getGroup());
        SchedulerServiceFactory.getNonPersistentSchedulerInstance().scheduleTask(task, once);
    }

    static void schedule(String name, String taskClass, String... parameters) throws Exception {
        schedule(task(name, taskClass, parameters));
    }

    /**
     * Unlike awaitRuns, this does not assert. Callers check the list themselves after it returns
     * or times out.
     */
    static void awaitRan(int n) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (ran.size() < n && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    @BeforeClass
    public static void load() throws Exception {
        ProcessTestSupport.load();
    }

    /** Waits (at most 5 s) for the instance of TestOrder, then ends it. */
    static boolean startedTestOrder(String id) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        // Polls because the instance is created on another thread after the task fires.
        while (ProcessManager.getInstance().getProcess("TestOrder", id) == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        boolean started = ProcessManager.getInstance().getProcess("TestOrder", id) != null;
        // The kill is sent even if the wait timed out. The result is true only if the instance
        // appeared and ProcessTestSupport.awaitEnd then sees it end.
        ProcessExecutionEngine.getInstance().run(new KillEvent("Kill", id, "TestOrder", "test"));
        return started && ProcessTestSupport.awaitEnd("TestOrder", id);
    }

    @Test
    public void executeRuleTaskRunsTheNamedRuleOfARepositoryWithTheTaskContext() throws Exception {
        ran.clear();
        schedule("rule", ExecuteRuleTask.class.getName(), ExecuteRuleTask.TASK_RULE_REPOSITORY, "scheduler/scheduled-rules.xml",
            ExecuteRuleTask.TASK_RULE_NAME, "onSchedule", "key", "rule-task");
        awaitRan(1);
        // The short sleep leaves time for any extra run to be recorded, so the exact list shows
        // the rule ran once.
        Thread.sleep(50);
        // The rule name and the task's "key" parameter, joined by a colon, show that the rule
        // received the task context.
        assertEquals("[onSchedule:rule-task]", ran.toString());
    }

    @Test
    public void executeProcessTaskTurnsItsContextIntoAnEventOfItsChannel() throws Exception {
        // The task's parameters, "id" among them, become the event sent on the ScheduledOrders
        // channel, so the instance id is scheduled-1.
        schedule("process", ExecuteProcessTask.class.getName(), ExecuteProcessTask.TASK_CHANNEL, "ScheduledOrders",
            ExecuteProcessTask.TASK_SOURCE, "scheduler", "id", "scheduled-1");
        assertTrue(startedTestOrder("scheduled-1"));
    }

    @Test
    public void postEventTaskPostsItsRequestOnItsChannelOrItsReadyMadeEvent() throws Exception {
        HashMap<String, Object> request = new HashMap<String, Object>();
        request.put("type", "new");
        request.put("id", "posted-1");
        TaskConfig task = task("post", PostEventTask.class.getName());
        // The request is a map, not a string, so these parameters are added directly instead of
        // through the string pairs of task(...).
        task.addParameter(PostEventTask.PARAM_CHANNEL_NAME, "TestOrders");
        task.addParameter(PostEventTask.PARAM_REQUEST, request);
        schedule(task);
        assertTrue(startedTestOrder("posted-1"));

        // A second task name keeps the two tasks apart within the "builtin" group.
        task = task("post-event", PostEventTask.class.getName());
        // With a ready-made event no channel is set; the event itself names the process and the
        // id.
        task.addParameter(PostEventTask.PARAM_EVENT, new StateChangeEvent("Submit", "posted-2", "TestOrder", "test"));
        schedule(task);
        assertTrue(startedTestOrder("posted-2"));
    }
}
