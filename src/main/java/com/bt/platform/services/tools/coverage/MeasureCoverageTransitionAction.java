/*
 * Transition action that is appended to each measured transition. On its first run it credits one
 * hit to the current node of the event's process, and it then does nothing until reset.
 */
package com.bt.platform.services.tools.coverage;

import com.bt.platform.services.process.ProcessExecutionException;
import com.bt.platform.services.process.event.Event;
import com.bt.platform.services.process.impl.AbstractTransitionAction;

public class MeasureCoverageTransitionAction extends AbstractTransitionAction {
    private boolean isCoverageMeasured;

    public void execute(Event event) throws ProcessExecutionException {
        // The flag makes each action instance count only once, so a transition fired many times
        // still adds a single hit.
        if (!isCoverageMeasured) {
            String processName = event.getProcessName();
            String nodeName = getProcessExecutionContext().getCurrentProcessNode().getName();
            ProcessRepositoriesCoverage.incrementCurrentCoverageCount(processName, nodeName);
            isCoverageMeasured = true;
        }
    }

    public void reset() {
        isCoverageMeasured = false;
    }
}
