package com.bt.platform.services.scheduler.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bt.platform.services.config.ConfigurationLocator;
import com.bt.platform.services.rules.Action;
import com.bt.platform.services.rules.RuleC;
import com.bt.platform.services.rules.RuleDefinition;
import com.bt.platform.services.rules.RuleDefinitionRuleRepository;
import com.bt.platform.services.rules.RuleExecutionContext;
import com.bt.platform.services.rules.expression.ExpressionEvaluator;
import com.bt.platform.services.rules.utils.RuleRepositoryCache;
import com.bt.platform.services.scheduler.SchedulerServiceFactory;
import com.bt.platform.services.scheduler.TaskContext;
import com.bt.platform.services.scheduler.config.TaskConfig;
import com.bt.platform.services.scheduler.recurrence.SimpleRecurrence;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

/**
 * The scheduler's built-in tasks, scheduled on the non-persistent scheduler, reaching the rules and process engines.
 */
public class BuiltInTasksTest {
    static final List<String> ran = new CopyOnWriteArrayList<String>();

    /** Records the rule it runs in and the "key" parameter of the task context the rule sees. */
    public static class RecordingAction implements Action {
        public Object executeAction() {
            TaskContext task = (TaskContext) RuleExecutionContext.getAttribute(ExecuteRuleTask.TASK_CONTEXT_KEY);
            ran.add(RuleExecutionContext.currentRuleRuntime().getRule().getName() + ":" + task.getParameter("key"));
            return null;
        }
        public void compileExpression(ExpressionEvaluator evaluator) {
        }
        public ConfigurationLocator getCurrentLocator() {
            return null;
        }
    }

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

    @Test
    public void executeRuleTaskRunsTheNamedRuleOfItsRepositoryWithTheTaskContext() throws Exception {
        RuleDefinition rules = new RuleDefinition();
        rules.setName("scheduled-rules");
        for (String name : new String[] {"onSchedule", "other"}) {
            RuleC rule = new RuleC(name);
            rule.addAction(new RecordingAction());
            rules.addRule(rule);
        }
        RuleRepositoryCache.getInstance().addRepository("rules/scheduled", new RuleDefinitionRuleRepository(rules));
        ran.clear();
        schedule("rule", ExecuteRuleTask.class.getName(), ExecuteRuleTask.TASK_RULE_REPOSITORY, "rules/scheduled",
            ExecuteRuleTask.TASK_RULE_NAME, "onSchedule", "key", "rule-task");
        awaitRan(1);
        Thread.sleep(50);
        assertEquals("[onSchedule:rule-task]", ran.toString());
    }
}
