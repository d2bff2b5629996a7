package com.bt.platform.services.scheduler.tasks;

import static org.junit.Assert.assertEquals;

import com.bt.platform.services.scheduler.SchedulerServiceFactory;
import com.bt.platform.services.scheduler.config.TaskConfig;
import com.bt.platform.services.scheduler.recurrence.SimpleRecurrence;
import com.bt.platform.services.system.configurationloader.DomainXMLMappingLoaderTaskC;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The scheduler's built-in tasks, scheduled on the non-persistent scheduler, reaching the rules and process engines.
 */
public class BuiltInTasksTest {
    public static final List<String> ran = new CopyOnWriteArrayList<String>();

    static void schedule(String name, String taskClass, String... parameters) throws Exception {
        TaskConfig task = new TaskConfig();
        task.setName(name);
        task.setGroup("builtin");
        task.setClassName(taskClass);
        for (int i = 0; i < parameters.length; i += 2) {
            task.addParameter(parameters[i], parameters[i + 1]);
        }
        SimpleRecurrence once = new SimpleRecurrence();
        once.setName(name);
        once.setGroup("builtin");
        SchedulerServiceFactory.getNonPersistentSchedulerInstance().scheduleTask(task, once);
    }

    static void awaitRan(int n) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (ran.size() < n && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    @BeforeClass
    public static void loadMappings() throws Exception {
        new DomainXMLMappingLoaderTaskC().execute(null);
    }

    @Test
    public void executeRuleTaskRunsTheNamedRuleOfARepositoryWithTheTaskContext() throws Exception {
        ran.clear();
        schedule("rule", ExecuteRuleTask.class.getName(), ExecuteRuleTask.TASK_RULE_REPOSITORY, "scheduler/scheduled-rules.xml",
            ExecuteRuleTask.TASK_RULE_NAME, "onSchedule", "key", "rule-task");
        awaitRan(1);
        Thread.sleep(50);
        assertEquals("[onSchedule:rule-task]", ran.toString());
    }
}
