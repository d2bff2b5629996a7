package com.bt.platform.services.process.actions.transports;

import com.bt.platform.services.process.ProcessExecutionContext;
import com.bt.platform.services.process.ProcessExecutionException;
import com.bt.platform.services.process.config.ProcessDefinition;
import com.bt.platform.services.process.config.StateNodeDefinitionC;
import com.bt.platform.services.process.config.TransitionActionDefinition;
import com.bt.platform.services.process.config.TransitionActionDefinitionC;
import com.bt.platform.services.process.event.Event;
import com.bt.platform.services.process.impl.AbstractTransitionAction;
import com.bt.platform.services.process.impl.ProcessExecutionEngine;
import com.bt.platform.services.process.impl.ProcessManager;
import com.bt.platform.utils.logger.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class provides a mechanism to correlate a message response to a running
 * Message Request that was initiated as part of the process execution.
 */
public final class MessageCorrelator {

    private MessageCorrelator() {

    }

    /* Maps each process name to its map of correlation Ids to Process instance ids */
    private static Map<String, Map<String, String>> correlationMap = new ConcurrentHashMap<String, Map<String, String>>();

    /**
     * The contains check before the synchronized block reads this HashSet without holding the
     * lock, while other threads may add to it inside the lock.
     */
    private static Set<String> nodeEnterAdded = new HashSet<String>();

    private static Logger logger = Logger.getLogger(MessageCorrelator.class);

    /**
     * Correlates an incoming correlationId to retrieve the process instance id
     * of the process that initiated the message that has the provided
     * correlationId
     * 
     * @param correlationId
     *            The correlation Id.
     * @return The process instance id.
     */
    public static String correlate(String correlationId, String processName) {
        // Returns null both when the process has no entries and when the correlation id is unknown
        // for it.
        Map<String, String> processCorrelationMap = correlationMap.get(processName);
        if (processCorrelationMap != null) {
            return processCorrelationMap.get(correlationId);
        }
        return null;

    }

    private static final String CORRELATION_IDS_KEY = "_MessageCorrelationIds";

    /**
     * Associates a correlationId and a process Instance id with a specific
     * process execution.
     * 
     * @param correlationId
     *            The correlationid used to associate the message response with
     *            the process.
     * @param processInstanceId
     *            The process Instance id of the current process execution.
     */
    public static void setCorrelationId(String correlationId,
            String processInstanceId, String processName) {
        if (logger.isDebugEnabled()) {
            logger.debug("Setting Message correlation Id: " + correlationId);
        }
        Map<String, String> processCorrelationMap = correlationMap
                .get(processName);
        // The map is checked again inside the lock so that two threads registering the first id
        // for the same process do not each install a map and lose the other's entries.
        if (processCorrelationMap == null) {
            synchronized (correlationMap) {
                processCorrelationMap = correlationMap.get(processName);
                if (processCorrelationMap == null) {
                    processCorrelationMap = new ConcurrentHashMap<String, String>();
                    correlationMap.put(processName, processCorrelationMap);
                }
            }
        }
        processCorrelationMap.put(correlationId, processInstanceId);
        // Each id is also recorded on the current execution context so the clearing action on the
        // end node can remove exactly the ids this instance registered.
        ProcessExecutionContext ctx = ProcessExecutionEngine.currentContext();
        List<String> correlationIds = (List) ctx
                .getAttribute(CORRELATION_IDS_KEY);
        if (correlationIds == null) {
            correlationIds = new ArrayList<String>();
            ctx.addAttribute(CORRELATION_IDS_KEY, correlationIds);
        }
        correlationIds.add(correlationId);
        // Hooks the clearing action onto the end node the first time an id is registered for this
        // process name.
        addNodeEnter(processName);

    }

    /**
     * Removes a correlation Id from the internal store.
     * 
     * @param correlationId
     *            The correlation id to remove.
     */
    public static void removeCorrelationId(String correlationId,
            String processName) {
        Map<String, String> processCorrelationMap = correlationMap
                .get(processName);
        if (processCorrelationMap != null) {
            processCorrelationMap.remove(correlationId);
        }
    }

    /**
     * Adds ClearCorrelationIdTransitionAction to the end node's node enter actions at most once
     * per process name, by changing the shared process definition.
     */
    private static void addNodeEnter(String processName) {
        if (!nodeEnterAdded.contains(processName)) {
            synchronized (nodeEnterAdded) {
                if (!nodeEnterAdded.contains(processName)) {
                    ProcessDefinition def = ProcessManager.getInstance()
                            .getProcessDefinition(processName);
                    StateNodeDefinitionC endNodeDef = def
                            .getEndNodeDefinition();
                    List<TransitionActionDefinition> nodeEnterDefs = endNodeDef
                            .getNodeEnterTransitionActions();
                    // A null action list is replaced with a new one set back on the end node, so
                    // the added action is part of the definition.
                    if (nodeEnterDefs == null) {
                        nodeEnterDefs = new ArrayList<TransitionActionDefinition>(
                                1);
                        endNodeDef.setNodeEnterTransitionActions(nodeEnterDefs);
                    }
                    TransitionActionDefinitionC transitionActionDef = new TransitionActionDefinitionC();
                    transitionActionDef
                            .setTransitionActionClassName(ClearCorrelationIdTransitionAction.class
                                    .getName());
                    nodeEnterDefs.add(transitionActionDef);
                    nodeEnterAdded.add(processName);
                }
            }
        }

    }

    /**
     * Runs when the end node is entered and removes every correlation id this instance registered;
     * it does nothing if none were registered.
     */
    public static class ClearCorrelationIdTransitionAction extends
            AbstractTransitionAction {

        /**
         * {@inheritDoc}
         */
        public void execute(Event event) throws ProcessExecutionException {
            List<String> correlationIds = (List<String>) getProcessExecutionContext()
                    .getAttribute(CORRELATION_IDS_KEY);
            if (correlationIds != null) {
                for (int i = 0; i < correlationIds.size(); i++) {
                    MessageCorrelator.removeCorrelationId(correlationIds
                            .get(i), event.getProcessName());
                }
            }

        }

    }

}
