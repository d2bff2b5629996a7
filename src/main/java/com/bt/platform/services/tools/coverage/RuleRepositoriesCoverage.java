package com.bt.platform.services.tools.coverage;

import com.bt.platform.services.rules.ClassPathRuleRepository;
import com.bt.platform.services.rules.RuleEngine;
import com.bt.platform.services.rules.RuleEngineProvider;
import com.bt.platform.utils.tools.instrument.InstrumentationUtils;

import java.io.IOException;
import java.io.Writer;
import java.lang.instrument.ClassDefinition;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtConstructor;
import javassist.LoaderClassPath;

/**
 * Class representing coverage of all rule repositories in the context
 * of the running thread
 *
 */

public final class RuleRepositoriesCoverage {
    
    /**
     * Keyed by the repository's first location; the LinkedHashMap keeps report order equal to
     * registration order.
     */
    private static Map<String, RuleRepositoryCoverage> ruleRepoCoverages = 
        new LinkedHashMap<String, RuleRepositoryCoverage>();
    /**
     * A location mapped to null excludes the whole repository; a list excludes only the named
     * rules. containsKey is needed to tell a null entry apart from an absent one.
     */
    private static Map<String, List<String>> excludedRules = new HashMap<String, List<String>>();
    
    private RuleRepositoriesCoverage() {
        
    }
    
    /**
     * Add the given rule repository to measured set of repositories for coverage
     * This method gets called from the instrumented code.
     * @param ruleRepo
     */
    public static void addRuleRepository(ClassPathRuleRepository ruleRepo) {
        // Called after every ClassPathRuleRepository(String) constructor once the class is
        // patched. The first lookup runs unsynchronized on a non-thread-safe map; only creation is
        // double-checked under the lock.
        String location = ruleRepo.getLocations().get(0);
        List<String> rules = excludedRules.get(location);
        if (excludedRules.containsKey(location) && rules == null) {
            //Exclude all rules from coverage
            System.out.println("Excluding all rules from coverage calculation : " + location);
            return;
        }
        RuleRepositoryCoverage ruleRepoCoverage = ruleRepoCoverages.get(location);
        if (ruleRepoCoverage == null) {
            synchronized(ruleRepoCoverages) {
                ruleRepoCoverage = ruleRepoCoverages.get(location);
                if (ruleRepoCoverage == null) {
                    System.out.println("Instrumenting rules for coverage : " + location);
                    ruleRepoCoverage = new RuleRepositoryCoverage(ruleRepo, rules);
                    ruleRepoCoverages.put(ruleRepoCoverage.getRepositoryLocation(), ruleRepoCoverage);
                }
            }
        }
    }
    
    public static void addExcludedRule(String ruleLocation) {
        addExcludedRule(ruleLocation, null);
    }
    
    /**
     * Once a location is excluded entirely with null, later named exclusions for it are stored as
     * a new list, which turns the full exclusion into a partial one.
     */
    public static void addExcludedRule(String ruleLocation, String ruleName) {
        List<String> rules = excludedRules.get(ruleLocation);
        if (rules == null) {
            if (ruleName != null) {
                rules = new ArrayList<String>();
                rules.add(ruleName);
                excludedRules.put(ruleLocation, rules);
            }else {
                excludedRules.put(ruleLocation, null);
            }
        }else {
            if (ruleName != null) {
                rules.add(ruleName);
            }
        }
    }
    
    public static Collection<RuleRepositoryCoverage> getRuleRepositoryCoverages() {
        return ruleRepoCoverages.values();
    }    
    
    /**
     * Increment the rule count for the given rule repository/rule
     * @param repoLocation
     * @param ruleName
     */
    static void incrementCurrentCoverageCount(String repoLocation, String ruleName) {
        // Throws NullPointerException if the location was never registered, for example because it
        // was excluded.
        RuleRepositoryCoverage ruleRepoCoverage = ruleRepoCoverages.get(repoLocation);
        ruleRepoCoverage.incrementCurrentCoverageCount(ruleName);
    }
       
    /**
     * Increment the current coverage count for the rule in the repository
     * of the default rule engine
     * @param ruleName
     */
    public static void incrementCurrentCoverageCount(String ruleName) {
        RuleEngine engine = RuleEngineProvider.getInstance().getDefaultRuleEngine();
        ClassPathRuleRepository ruleRepo = (ClassPathRuleRepository)engine.getRuleRepository();
        if (ruleRepo != null) {
            String location = ruleRepo.getLocations().get(0);
            incrementCurrentCoverageCount(location, ruleName);
        }
    }
   
    /**
     * Reset the coverage counts - Call this before running the coverage
     * measurement process
     */
    public static void reset() {
        for(RuleRepositoryCoverage ruleRepoCoverage : ruleRepoCoverages.values()) {
            ruleRepoCoverage.reset();
        }
    }
    
    /**
     * Instrument the ClassPathRuleRepository constructor so that every created
     * repository is registered for coverage calculation
     */
    public static void enableCoverageMeasurement() {
        try {
            ClassPool cp = new ClassPool();
            cp.appendClassPath(new LoaderClassPath(Thread.currentThread().getContextClassLoader()));
            CtClass ctClass = cp.get(ClassPathRuleRepository.class.getName());
            CtConstructor constructor = ctClass.getConstructor("(Ljava/lang/String;)V");
            constructor.insertAfter("com.bt.platform.services.tools.coverage.RuleRepositoriesCoverage.addRuleRepository(this);");
            byte[] bytes = ctClass.toBytecode();
            ClassDefinition cd = new ClassDefinition(ClassPathRuleRepository.class, bytes);
            ArrayList list = new ArrayList(1);
            list.add(cd);
            InstrumentationUtils.redefineClasses(list);
        }catch (Exception e) {
            e.printStackTrace();
        }        
    }
    
    /**
     * Enable coverage measurement for ClassPathRuleRepository class by
     * instrumenting code to register all external rule repositories
     * @param cp
     */
    public static void enableCoverageMeasurement(ClassPool cp) {
        try {
            cp.appendClassPath(new LoaderClassPath(Thread.currentThread().getContextClassLoader()));
            CtClass ctClass = cp.get(ClassPathRuleRepository.class.getName());
            CtConstructor constructor = ctClass.getConstructor("(Ljava/lang/String;)V");
            constructor.insertAfter("com.bt.platform.services.tools.coverage.RuleRepositoriesCoverage.addRuleRepository(this);");
            byte[] bytes = ctClass.toBytecode();
            ClassDefinition cd = new ClassDefinition(ClassPathRuleRepository.class, bytes);
            ArrayList list = new ArrayList(1);
            list.add(cd);
            InstrumentationUtils.redefineClasses(list);
        }catch (Exception e) {
            e.printStackTrace();
        }        
    }
    
    /**
     * Print coverage metric for all the registered rule repositories for
     * coverage
     */
    public static void printCoverageMetrics() {
        for(RuleRepositoryCoverage ruleRepoCoverage : ruleRepoCoverages.values()) {
            System.out.println("Coverage metric for rule file : " + ruleRepoCoverage.getRepositoryLocation() +
            		" (" + ruleRepoCoverage.getCoveragePercent() + "% - " + ruleRepoCoverage.getRuleCount() + " rule(s))");
            ruleRepoCoverage.printCoverageMetrics();
            System.out.println();
        }
    }
    
    /**
     * Generates an xml report of the coverage details and writes it to the
     * given writer
     * @param writer
     * @throws IOException 
     */
    public static void printCoverageMetrics(Writer writer) throws IOException {
        for(RuleRepositoryCoverage ruleRepoCoverage : ruleRepoCoverages.values()) {
            writer.append("<RulesCoverage" )
                  .append(" repository=\"").append(ruleRepoCoverage.getRepositoryLocation()).append("\"");
            writer.append(" coverage=\"").append(ruleRepoCoverage.getCoveragePercent() + "%\"");
            writer.append(" ruleCount=\"").append(ruleRepoCoverage.getRuleCount() + "\">");
            ruleRepoCoverage.printCoverageMetrics(writer);
            writer.append("</RulesCoverage>");
        }
    }
}
