package com.bt.platform.services.tools.coverage;

import com.bt.platform.services.rules.AssignmentActionC;
import com.bt.platform.services.rules.Rule;
import com.bt.platform.services.rules.RuleExecutionContext;

/**
 * Wraps an existing assignment action so that running it also counts one hit for the top-level rule
 * that ran.
 */
public class AssignmentActionInterceptor extends AssignmentActionC {
    private boolean isCoverageMeasured;

    public AssignmentActionInterceptor(AssignmentActionC action) {
        super(action.getAssignmentVariableName(), action.getExpression());
    }

    public Object executeAction() {
        try {
            return super.executeAction();
        } finally {
            // Counted in finally so a throwing action still counts, and the flag limits it to once
            // per instance until reset.
            if (!isCoverageMeasured) {
                // Index 0 is the outermost runtime, so nested rule calls are credited to the
                // top-level rule; under run() that is the engine's _DefaultRuleSet, and the rule it
                // ran is at index 1.
                Rule rule = RuleExecutionContext.getRuleExecutionStack().get(0).getRule();
                if ("_DefaultRuleSet".equals(rule.getName())) {
                    rule = RuleExecutionContext.getRuleExecutionStack().get(1).getRule();
                }
                RuleRepositoriesCoverage.incrementCurrentCoverageCount(rule.getName());
                isCoverageMeasured = true;
            }
        }
    }

    public void reset() {
        isCoverageMeasured = false;
    }
}
