/*
 * Runs rules on a schedule. execute takes a rule repository location and an optional rule name
 * from the task context. It finds the repository in the shared cache, or builds a class-path
 * repository when the cache has none. It then runs the default rule engine over that repository,
 * with the task context added as an input parameter. Failures while running are logged with the
 * rule name and repository, then rethrown as TaskExecutionException.
 */
package com.bt.platform.services.scheduler.tasks;

import com.bt.platform.services.rules.ClassPathRuleRepository;
import com.bt.platform.services.rules.RuleEngine;
import com.bt.platform.services.rules.RuleEngineProvider;
import com.bt.platform.services.rules.RuleRepository;
import com.bt.platform.services.rules.utils.RuleRepositoryCache;
import com.bt.platform.services.scheduler.Task;
import com.bt.platform.services.scheduler.TaskContext;
import com.bt.platform.services.scheduler.TaskExecutionException;
import com.bt.platform.utils.logger.Logger;

public class ExecuteRuleTask implements Task
{
    public final static String TASK_RULE_NAME = "RuleName";
    public final static String TASK_RULE_REPOSITORY = "RuleRepository";
    public final static String TASK_CONTEXT_KEY = "_TaskContext";

    private static final Logger logger = Logger.getLogger(ExecuteRuleTask.class);

    public void execute(TaskContext context) throws TaskExecutionException
    {
        String ruleName = (String) context.getParameter(TASK_RULE_NAME);
        String ruleRepositoryLocation = (String) context.getParameter(TASK_RULE_REPOSITORY);
        // Without a repository location the task returns quietly and no rule runs, even when a
        // rule name is given.
        if (ruleRepositoryLocation == null) {
            return;
        }

        RuleRepository ruleRepository = RuleRepositoryCache.getInstance().getRepository(ruleRepositoryLocation);
        if (ruleRepository == null) {
            //Not loaded already, load it
            ruleRepository = new ClassPathRuleRepository(ruleRepositoryLocation);
        }
        RuleEngine ruleEngine = RuleEngineProvider.getInstance().getDefaultRuleEngine(ruleRepository);
        // Rules read the scheduling context under the key _TaskContext.
        ruleEngine.addInputParameter(TASK_CONTEXT_KEY, context);
        // Only the run call is inside the try, so errors from the cache lookup, repository
        // creation or engine setup above propagate as thrown, without this logging.
        try {
            // With a rule name only that rule runs; without one the engine's no-argument run is
            // used.
            if (ruleName != null) {
                ruleEngine.run(ruleName);
            } else {
                ruleEngine.run();
            }
        } catch (Exception t) {
            StringBuilder message = new StringBuilder();
            message.append("Error while executing rule, name=").append(ruleName).append(", repository=").append(ruleRepositoryLocation);
            logger.error(message.toString(), t);
            throw new TaskExecutionException(message.toString(), t);
        }
    }
}
