/*
 * Holds per-node coverage for one process definition and instruments that definition while it is
 * being built. Construction walks the node definitions and skips end-state nodes and excluded
 * names. Each remaining node gets a metric whose total is its transition count, and a
 * MeasureCoverageTransitionAction is appended to each of its transitions. At run time those
 * actions report back through incrementCurrentCoverageCount. reset clears both the counters and
 * the once-only flags of the actions.
 */
package com.bt.platform.services.tools.coverage;

import com.bt.platform.services.process.config.EndStateNodeDefinitionC;
import com.bt.platform.services.process.config.NodeDefinition;
import com.bt.platform.services.process.config.ProcessDefinition;
import com.bt.platform.services.process.config.TransitionActionDefinition;
import com.bt.platform.services.process.config.TransitionActionDefinitionC;
import com.bt.platform.services.process.config.TransitionDefinition;
import com.bt.platform.services.process.config.TransitionDefinitionC;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProcessCoverage {
    private static final float PERCENT = 100.0F;
    private ProcessDefinition processDef;
    /**
     * Linked map, so node order follows the definition when printing; only measured nodes have an
     * entry.
     */
    private Map<String, CoverageMetric> nodeCoverages = new LinkedHashMap<String, CoverageMetric>();
    /**
     * Node names to leave out; null means that no node is excluded.
     */
    private List<String> excludedNodes = null;

    ProcessCoverage(ProcessDefinition processDef, List<String> excludedNodes) {
        this.processDef = processDef;
        this.excludedNodes = excludedNodes;
        loadCoverageMetaData();
    }

    public String getProcessName() {
        return processDef.getProcessName();
    }

    /**
     * nodeName must be a measured node: for an end-state or excluded node, get returns null and
     * synchronized throws NullPointerException. Locking each metric separately lets different
     * nodes count in parallel.
     */
    public void incrementCurrentCoverageCount(String nodeName) {
        CoverageMetric metric = nodeCoverages.get(nodeName);
        synchronized (metric) {
            metric.incrementCoverageCount();
        }
    }

    private void loadCoverageMetaData() {
        List<NodeDefinition> nodeDefs = processDef.getNodeDefinitions();
        for (int i = 0; i < nodeDefs.size(); i++) {
            NodeDefinition nodeDef = nodeDefs.get(i);
            if (!(nodeDef instanceof EndStateNodeDefinitionC)) {
                String nodeName = nodeDef.getName();
                if (excludedNodes != null && excludedNodes.contains(nodeName)) {
                    System.out.println("Excluding node from coverage calculation : " + nodeName);
                } else {
                    // The total is the number of outgoing transitions, so a node with 3
                    // transitions reaches 100% once three distinct transition actions have fired.
                    CoverageMetric metric = new CoverageMetric(nodeDef.getTransitionDefinitions()
                            .size());
                    nodeCoverages.put(nodeName, metric);
                    Collection<TransitionDefinition> transitionDefs = nodeDef
                            .getTransitionDefinitions();
                    if (transitionDefs != null)
                        for (TransitionDefinition transitionDef : transitionDefs) {
                            // The cast to the concrete class is needed because adding an action
                            // definition is done through it.
                            TransitionDefinitionC transDef = (TransitionDefinitionC) transitionDef;
                            TransitionActionDefinitionC transitionActionDef = new TransitionActionDefinitionC();
                            transitionActionDef
                                    .setTransitionActionClassName(MeasureCoverageTransitionAction.class
                                            .getName());
                            // The measuring action goes at the end of the list, which is where
                            // reset looks for it.
                            transDef.addTransitionActionDefinition(transitionActionDef);
                        }
                }
            }
        }
    }

    void reset() {
        for (String name : nodeCoverages.keySet()) {
            CoverageMetric metric = nodeCoverages.get(name);
            metric.reset();
            NodeDefinition nodeDef = processDef.getNodeDefinition(name);
            Collection<TransitionDefinition> transitionDefs = nodeDef.getTransitionDefinitions();
            if (transitionDefs != null)
                for (TransitionDefinition transitionDef : transitionDefs) {
                    TransitionDefinitionC transDef = (TransitionDefinitionC) transitionDef;
                    List<TransitionActionDefinition> transitionActionDef = transDef
                            .getTransitionActionDefinitions();
                    // Only the final action is inspected, matching the place where
                    // loadCoverageMetaData appended the measuring action.
                    if (transitionActionDef.size() > 0) {
                        TransitionActionDefinition lastTransitionAction = transitionActionDef
                                .get(transitionActionDef.size() - 1);
                        if (lastTransitionAction.getTransitionActionClassName().equals(
                                MeasureCoverageTransitionAction.class.getName())) {
                            TransitionActionDefinitionC def = (TransitionActionDefinitionC) lastTransitionAction;
                            MeasureCoverageTransitionAction transitionAction = (MeasureCoverageTransitionAction) def
                                    .getTransitionAction();
                            // Clearing the flag lets this action count its transition again after
                            // the reset.
                            if (transitionAction != null)
                                transitionAction.reset();
                        }
                    }
                }
        }
    }

    public int getNodeCount() {
        return nodeCoverages.size();
    }

    /**
     * Counts are pooled over all nodes rather than averaging node percentages: nodes at 1/2 and
     * 3/3 give 4 * 100 / 5 = 80%, not 75%. With no nodes, or only nodes without transitions, the
     * result is NaN.
     */
    public float getCoveragePercent() {
        int overallCurrentCount = 0;
        int overallTotalCount = 0;
        for (CoverageMetric metric : nodeCoverages.values()) {
            overallCurrentCount += metric.getCurrentCoverageCount();
            overallTotalCount += metric.getTotalCoverageCount();
        }
        return (overallCurrentCount * PERCENT) / overallTotalCount;
    }

    void printCoverageMetrics() {
        for (String nodeName : nodeCoverages.keySet()) {
            System.out.println(nodeName + " : " + nodeCoverages.get(nodeName));
        }
    }

    /**
     * Emits one empty ProcessNode element per node, with the metric's toString, for example 75.0%
     * (3/4), as its coverage attribute.
     */
    void printCoverageMetrics(Writer writer) throws IOException {
        for (String nodeName : nodeCoverages.keySet()) {
            writer.append("<ProcessNode name=\"").append(nodeName).append("\" coverage=\"")
                    .append(nodeCoverages.get(nodeName) + "\">");
            writer.append("</ProcessNode>");
        }
    }
}
