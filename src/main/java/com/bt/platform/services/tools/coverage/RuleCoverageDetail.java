/*
 * Tracks coverage for one rule tree. Construction walks the rule, its action and else-action lists
 * and any nested RuleSets to count the traceable actions. In the same pass it replaces each
 * AssignmentActionC with an AssignmentActionInterceptor, and the count becomes the total of a
 * CoverageMetric. reset clears the metric and every interceptor in the tree, and the print methods
 * report the rule name with the metric.
 */
package com.bt.platform.services.tools.coverage;

import com.bt.platform.services.rules.Action;
import com.bt.platform.services.rules.ActionListReference;
import com.bt.platform.services.rules.ActionListReferenceC;
import com.bt.platform.services.rules.AssignmentActionC;
import com.bt.platform.services.rules.Rule;
import com.bt.platform.services.rules.RuleC;
import com.bt.platform.services.rules.RuleReference;
import com.bt.platform.services.rules.RuleSet;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Represents rule coverage details
 *
 */

public class RuleCoverageDetail {

    private Rule rule;
    private CoverageMetric metric;
    /**
     * Holds the reference names already counted during construction; the set is emptied once the
     * total is known.
     */
    private Set<String> refRules = new HashSet<String>(); 
    
    /**
     * The field initializer runs before this body, so refRules is ready for the count; as a side
     * effect, the given rule's action lists are replaced.
     */
    RuleCoverageDetail(Rule rule) {
        this.rule = rule;
        int totalCount = getTotalCoverageCount(rule);
        this.metric = new CoverageMetric(totalCount);
        refRules.clear();
    }
    
    public String getRuleName() {
        return rule.getName();
    }
    
    public CoverageMetric getCoverageMetric() {
        return metric;
    }
    
    void printCoverageMetrics() {
        System.out.println(rule.getName() + " : " + metric );
    }
    
    /**
     * The coverage attribute is the metric's text form. A null rule name is written as "null",
     * since Writer.append of a null sequence appends that word.
     */
    void printCoverageMetrics(Writer writer) throws IOException { 
       //Write the XML output to writer
        writer.append("<RuleCoverage")
              .append(" name=\"").append(rule.getName()).append("\"")
              .append(" coverage=\"").append(metric + "\">");
        writer.append("</RuleCoverage>");
    }
    
    void reset() {
        metric.reset();
        reset(rule);
    }
    
    /**
     * Unlike counting, this walk visits every child of every RuleSet, repeated references
     * included, and it expects getRules to be non-null.
     */
    private void reset(Rule rule) {
        List<Action> actions = rule.getActions();
        if (actions != null) {
            reset(actions);
        }
        List<Action> elseActions = rule.getElseActions();
        if (elseActions != null) {
            reset(elseActions);
        }
        if (rule instanceof RuleSet) {
            List<Rule> rules = ((RuleSet)rule).getRules();
            for(int i = 0; i < rules.size(); i++) {
                reset(rules.get(i));
            }
        }
    }
    
    /**
     * Only interceptors hold counts to clear; referenced lists are walked recursively, and other
     * actions are passed over.
     */
    private void reset(List<Action> actions) {
        for(int i = 0; i < actions.size(); i++) {
            Action action = actions.get(i);
            if (action instanceof AssignmentActionInterceptor) {
                ((AssignmentActionInterceptor)action).reset();
            }else if (action instanceof ActionListReference) {
                reset(((ActionListReference)action).getReferencedActions());
            }
        }        
    }
    
    /**
     * Any rule with a non-null action or else-action list must be a RuleC, because the wrapped
     * list is stored back through that cast. Children of a RuleReference are counted only for the
     * first reference with a given name: two references to "Common", each reaching 3 actions, add
     * 3 rather than 6.
     */
    private int getTotalCoverageCount(Rule rule) {
        List<Action> actions = rule.getActions();
        int totalCount = 0;
        if (actions != null) {
            totalCount += countActions(actions);
            List<Action> instAction = instrumentActions(actions);
            ((RuleC)rule).setActions(instAction);
        }
        List<Action> elseActions = rule.getElseActions();
        if (elseActions != null) {
            totalCount += countActions(elseActions);
            List<Action> elseInstAction = instrumentActions(elseActions);
            ((RuleC)rule).setElseActions(elseInstAction);
        }
        if (rule instanceof RuleSet) {
            boolean doCount = true;
            if (rule instanceof RuleReference) {
                String refName = ((RuleReference)rule).getReferenceName();
                if (!refRules.contains(refName)) {
                    refRules.add(refName);
                }else { //Already a reference present with that name, so do not count
                    doCount = false;
                }
            }
            if (doCount) {
                List<Rule> rules = ((RuleSet)rule).getRules();
                for(int i = 0; i < rules.size(); i++) {
                    totalCount += getTotalCoverageCount(rules.get(i));
                }
            }
        }
        return totalCount;
    }
    
    /**
     * A list reference counts as its referenced actions, not as one: [A, reference to [B, C], D]
     * gives 1 + 2 + 1 = 4.
     */
    private int countActions(List<Action> actions) {
        int tot = 0;
        for(int i = 0; i < actions.size(); i++) {
            Action action = actions.get(i);
            if (action instanceof ActionListReference) {
                tot += countActions(((ActionListReference)action).getReferencedActions());
            }else {
                tot++;
            }
        }        
        return tot;
    }
    
    /**
     * Already wrapped actions are kept as they are, so instrumenting twice does not double-wrap.
     * Actions of any other type are kept unwrapped in the returned list, which then replaces the
     * rule's own list.
     */
    private List<Action> instrumentActions(List<Action> actions) {
        List<Action> instrumentedActions = new ArrayList<Action>();
        for(int i = 0; i < actions.size(); i++) {
            Action action = actions.get(i);
            if (action instanceof AssignmentActionInterceptor) {
                instrumentedActions.add(action);
            }else if (action instanceof AssignmentActionC) {
                AssignmentActionInterceptor instAction =
                    new AssignmentActionInterceptor((AssignmentActionC)action);
                instrumentedActions.add(instAction);
            }else if (action instanceof ActionListReference) {
                // The referenced list is wrapped recursively and stored back on the reference,
                // which must be an ActionListReferenceC; the reference itself stays in the result.
                List<Action> instrActionList = 
                    instrumentActions(((ActionListReference)action).getReferencedActions());
                ((ActionListReferenceC)action).setReferencedActions(instrActionList);
                instrumentedActions.add(action);
            }else {
                instrumentedActions.add(action);
            }
        }        
        return instrumentedActions;
    }
    
    
}
