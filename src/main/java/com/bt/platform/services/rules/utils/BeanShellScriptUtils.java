package com.bt.platform.services.rules.utils;

import com.bt.platform.domain.exceptions.BaseRuntimeException;
import com.bt.platform.domain.model.Entity;
import com.bt.platform.services.config.ConfigurationDefinition;
import com.bt.platform.services.config.ConfigurationRepositoryC;
import com.bt.platform.services.exceptions.FinderException;
import com.bt.platform.services.persistence.PersistenceService;
import com.bt.platform.services.persistence.Query;
import com.bt.platform.services.persistence.hibernate.HibernateDelegator;
import com.bt.platform.services.process.ProcessExecutionContext;
import com.bt.platform.services.process.ProcessExecutionException;
import com.bt.platform.services.process.State;
import com.bt.platform.services.process.config.ChildProcessTransitionDefinition;
import com.bt.platform.services.process.config.DynamicMilestoneDefinitionC;
import com.bt.platform.services.process.config.JeopardyDefinitionC;
import com.bt.platform.services.process.event.AbstractEvent;
import com.bt.platform.services.process.event.Event;
import com.bt.platform.services.process.event.SubStateChangeEvent;
import com.bt.platform.services.process.event.milestone.ResumeMilestoneClockEvent;
import com.bt.platform.services.process.event.milestone.SuspendMilestoneClockEvent;
import com.bt.platform.services.process.impl.ProcessExecutionEngine;
import com.bt.platform.services.process.impl.TransitionActionRefMethodCallback;
import com.bt.platform.services.rules.Action;
import com.bt.platform.services.rules.AndConditionC;
import com.bt.platform.services.rules.AssignmentActionC;
import com.bt.platform.services.rules.ClassPathRuleRepository;
import com.bt.platform.services.rules.Condition;
import com.bt.platform.services.rules.LogicalCondition;
import com.bt.platform.services.rules.LogicalConditionC;
import com.bt.platform.services.rules.NotConditionC;
import com.bt.platform.services.rules.OrConditionC;
import com.bt.platform.services.rules.Rule;
import com.bt.platform.services.rules.RuleC;
import com.bt.platform.services.rules.RuleDefinition;
import com.bt.platform.services.rules.RuleEngine;
import com.bt.platform.services.rules.RuleEngineProvider;
import com.bt.platform.services.rules.RuleExecutionContext;
import com.bt.platform.services.rules.RuleExecutionRuntime;
import com.bt.platform.services.rules.RuleRepository;
import com.bt.platform.services.rules.RuleSetC;
import com.bt.platform.services.rules.SimpleConditionC;
import com.bt.platform.services.rules.expression.EvaluationException;
import com.bt.platform.services.rules.expression.Expression;
import com.bt.platform.services.rules.expression.ExpressionEvaluator;
import com.bt.platform.services.rules.expression.ExpressionEvaluatorFactory;
import com.bt.platform.services.rules.expression.SimpleExpressionC;
import com.bt.platform.services.rules.utils.javacc.ParseException;
import com.bt.platform.services.rules.utils.javacc.ParserUtils;
import com.bt.platform.services.scheduler.SchedulerService;
import com.bt.platform.services.scheduler.SchedulerServiceFactory;
import com.bt.platform.services.scheduler.calendar.Calendar;
import com.bt.platform.services.utils.id.IDGenerator;
import com.bt.platform.services.utils.id.IDGeneratorFactory;
import com.bt.platform.services.utils.xml.castor.CastorUtils;
import com.bt.platform.utils.beanutils.TypedArrayList;
import com.bt.platform.utils.collections.Stack;
import com.bt.platform.utils.config.DynamicPropertyDescriptorMBean;
import com.bt.platform.utils.config.MBeanManager;
import com.bt.platform.utils.logger.Logger;
import com.bt.platform.utils.reflect.MethodCallback;
import com.bt.platform.utils.reflect.ReflectUtils;
import com.bt.platform.utils.xml.DOMUtils;
import com.bt.platform.utils.xml.XMLUtils;
import com.sun.org.apache.xpath.internal.XPathAPI;

import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.w3c.dom.Node;
import org.xml.sax.SAXParseException;

/**
 * This class provides utility functions for the Rules service of
 * the Platform
 *  
 */
public class BeanShellScriptUtils {
    private static Logger logger = Logger.getLogger(BeanShellScriptUtils.class);
	private static Logger metricLogger = Logger.getLogger(BeanShellScriptUtils.class.getName()+".metric");
    private static final String COLLECTION_KEY = "_CollectionEntry";
    private static final String MAP_KEY_KEY = "_MapKeyEntry";
    private static final String MAP_VALUE_KEY = "_MapValueEntry";
    private static final String OBJECT_KEY = "_ObjectEntry";
    private static Map<List<Object>, Expression> compiledExpressions = Collections.synchronizedMap(new HashMap<List<Object>, Expression>());
    private static Map<String, Object> proxies = Collections.synchronizedMap(new HashMap<String, Object>());
    private static PersistenceService persistenceService = new HibernateDelegator();

  	/*
	 * Prevent instantiation; the Java evaluator's generated class extends this one
	 */
	protected BeanShellScriptUtils(){
		
	}

    /**
     * Logs the version of the Platform JARs (service, domain, util).
     */
    public static void platformVersion() {
        if (logger.isInfoEnabled()) {
            logger.info("===================================Version===================================");
            Package p = BeanShellScriptUtils.class.getPackage();
            String title = p.getImplementationTitle();
            String version = p.getImplementationVersion();
            logger.info((title != null ? title : "Platform-services") + ":"
                    + (version != null ? version : "dev")
            );
            p = Entity.class.getPackage();
            title = p.getImplementationTitle();
            version = p.getImplementationVersion();
            logger.info((title != null ? title : "Platform-domain") + ":"
                    + (version != null ? version : "dev")
            );
            p = Logger.class.getPackage();
            title = p.getImplementationTitle();
            version = p.getImplementationVersion();
            logger.info((title != null ? title : "Platform-utils") + ":"
                    + (version != null ? version : "dev"));
            logger.info("=============================================================================");
        }
    }

    /**
     * Parses the value and extracts the substring between the prefix and suffix
     * The prefix and suffix can be null.
     *
     * @param value  Input string
     * @param prefix prefix String to be looked for
     * @param suffix suffix String to be looked for
     * @return extracted substring
     */
    public static String parse(String value, String prefix, String suffix) {
    	if(value == null){
    		return null;
    	}

        // Only the lengths of prefix and suffix are used; the value is not checked to actually
        // start or end with them. For "abcX" with prefix "a" and suffix "X" the result is "bc".
        if (prefix != null && suffix != null) {
            return value.substring(prefix.length(), value.length() - suffix.length());
        } else if (prefix != null && suffix == null) {
            return value.substring(prefix.length(), value.length());
        } else if (suffix != null) {
            return value.substring(0, value.length() - suffix.length());
        } else {
            return value;
        }
    }

    /**
     * Checks if a rule with the given name is present in the given rule repository.
     * This method can be invoked from within a rule or process and the current repository need not be the same
     * as the one passed in the parameter.
     *
     * @param ruleRepository Name of the rule repository.
     * @param ruleName       Name of the rule
     * @return true if the rule is present in the repository, false otherwise.
     */
    public static boolean isRuleDefined(String ruleRepository, String ruleName) {
        // Any failure, including an unloadable repository, is reported as the rule not being
        // defined.
        try {
            RuleRepository ruleRepo = getRuleRepository(ruleRepository);
            return ruleRepo.getRuleDefinition().getRule(ruleName) != null;
        } catch(Exception e) {
        	return false;
        }
    }


    /**
     * Executes the given rule(ruleName) present in the given rule repository (ruleRepository).
     * This method can be invoked from within a rule or process and the current repository need not be the same
     * as the one passed in the parameter.
     *
     * @param ruleRepository Name of the rule repository.
     * @param ruleName       Name of the rule
     * @throws Exception if any exception occurs while executing the rule or process
     */
    public static void call(String ruleRepository, String ruleName) throws Exception {
        // The evaluator is captured before switching repositories so a caller running without a
        // repository can have its evaluator restored afterwards.
        ExpressionEvaluator prevExpEvaluator = RuleExecutionContext.getExpressionEvaluator();
        RuleEngine engine = RuleEngineProvider.getInstance().getDefaultRuleEngine();
        RuleRepository prevRuleRepo = engine.getRuleRepository();
        try {
            engine.init(getRuleRepository(ruleRepository));
            if (ruleName != null) {
                engine.run(ruleName);
            } else {
                engine.run();
            }
        } finally {
            // Restoring in finally keeps the caller's repository active even when the called rule
            // throws; a repository is preferred over the bare evaluator when both exist.
            if (prevRuleRepo != null && prevRuleRepo.getRuleDefinition() != null) {
                engine.init(prevRuleRepo);
            } else if (prevExpEvaluator != null) {
                engine.init(prevExpEvaluator);
            }
        }
    }

    /**
     * Executes the given rule instance in the given rule repository (ruleRepository).
     * This method can be invoked from within a rule or process and the current repository need not be the same
     * as the one passed in the parameter.
     *
     * @param ruleRepository Name of the rule repository.
     * @param rule           Rule instance to be executed
     * @throws Exception any exception occurs while executing the rule
     */
    public static void call(String ruleRepository, Rule rule) throws Exception {
        ExpressionEvaluator prevExpEvaluator = RuleExecutionContext.getExpressionEvaluator();
        RuleEngine engine = RuleEngineProvider.getInstance().getDefaultRuleEngine();
        RuleRepository prevRuleRepo = engine.getRuleRepository();
        try {
            engine.init(getRuleRepository(ruleRepository));
            engine.run(rule);
        } finally {
            if (prevRuleRepo != null && prevRuleRepo.getRuleDefinition() != null) {
                engine.init(prevRuleRepo);
            } else if (prevExpEvaluator != null) {
                engine.init(prevExpEvaluator);
            }
        }
    }

    /**
     * Executes the given rule repository (ruleRepository).
     * This method can be invoked from within a rule or process and the current repository need not be the same
     * as the one passed in the parameter.
     *
     * @param ruleRepository Name of the rule repository.
     * @throws Exception any exception occurs while executing the rule or process
     */
    public static void call(String ruleRepository) throws Exception {
        ExpressionEvaluator prevExpEvaluator = RuleExecutionContext.getExpressionEvaluator();
        RuleEngine engine = RuleEngineProvider.getInstance().getDefaultRuleEngine();
        RuleRepository prevRuleRepo = engine.getRuleRepository();
        try {
            engine.init(getRuleRepository(ruleRepository));
            engine.run();
        } finally {
            if (prevRuleRepo != null && prevRuleRepo.getRuleDefinition() != null) {
                engine.init(prevRuleRepo);
            } else if (prevExpEvaluator != null) {
                engine.init(prevExpEvaluator);
            }
        }
    }

    /**
     * Executes the rule (ruleName) from the current rule repository.
     *
     * @param ruleName rule name
     * @throws Exception any exception occurs while executing the rule
     */
    public static void callRule(String ruleName) throws Exception {
        RuleEngine engine = RuleEngineProvider.getInstance().getDefaultRuleEngine();
        if (ruleName != null) {
            engine.run(ruleName);
        } else {
            engine.run();
        }
    }

    /**
     * Executes the referenced rule repository (refRuleRepoName) defined inside the current rule repository.
     * This function is only allowed when current rule is executed based on rule definition.
     *
     * @param refRuleRepoName rule repository name
     * @throws Exception any exception occurs while executing the rules
     */
    public static void callRefRepository(String refRuleRepoName) throws Exception {
        RuleEngine engine = RuleEngineProvider.getInstance().getDefaultRuleEngine();
        RuleRepository ruleRepo = engine.getRuleRepository();
        // Rules executed without a repository have no definition to look up referenced
        // repositories from.
        if (ruleRepo == null) {
            throw new UnsupportedOperationException("CallRefRepository function is not valid for rules which are not defined in RuleDefinition");
        }
        RuleDefinition currentRuleDef = ruleRepo.getRuleDefinition();
        RuleRepository refRuleRepo = currentRuleDef.getReferencedRuleRepository(refRuleRepoName);
        // The current repository is restored in finally so the calling rule continues against its
        // own definitions after the referenced repository runs or fails.
        try {
            engine.init(refRuleRepo);
            engine.run();
        } finally {
            if (ruleRepo != null && ruleRepo.getRuleDefinition() != null) {
                engine.init(ruleRepo);
            }
        }
    }
    
    /**
     * Executes the rule (ruleName) in the repository (refRuleRepoName) from the current rule repository.
     *
     * @param refRuleRepoName rule repository name
    * @param ruleName       rule name
     * @throws Exception any exception occurs while executing the rules
     */
    public static void callRefRepository(String refRuleRepoName, String ruleName) throws Exception {
        RuleEngine engine = RuleEngineProvider.getInstance().getDefaultRuleEngine();
        RuleRepository ruleRepo = engine.getRuleRepository();
        if (ruleRepo == null) {
            throw new UnsupportedOperationException("CallRefRepository function is not valid for rules which are not defined in RuleDefinition");
        }
        RuleDefinition currentRuleDef = ruleRepo.getRuleDefinition();
        RuleRepository refRuleRepo = currentRuleDef.getReferencedRuleRepository(refRuleRepoName);
        try {
            engine.init(refRuleRepo);
            engine.run(ruleName);
        } finally {
            if (ruleRepo != null && ruleRepo.getRuleDefinition() != null) {
                engine.init(ruleRepo);
            }
        }
    }

    /**
     * Double-checked lookup: the cache is read without a lock and again inside the lock before
     * falling back to loading the repository from the classpath.
     */
    private static RuleRepository getRuleRepository(String ruleRepository) {
        RuleRepository repo = RuleRepositoryCache.getInstance().getRepository(ruleRepository);
		if (repo == null) {
            synchronized (RuleRepositoryCache.getInstance()) {
                repo = RuleRepositoryCache.getInstance().getRepository(ruleRepository);
                if (repo == null) {
                    // The newly built repository is not put back into the cache here, so a miss
                    // builds a new instance on every call.
                    repo = new ClassPathRuleRepository(ruleRepository);
                }
            }
        }
        return repo;
    }

    /**
     * Creates a <code>Rule</code> instance with a default and supplied attributes.
     *
     * @param ruleName    Name of the rule
     * @param condition   Condition associated with the rule
     * @param actions     Actions to be executed when the condition is true
     * @param elseActions Actions to be executed when the condition is false
     * @param nestedRules if present, RuleSet with nestedRules is returned
     * @return An instance of Rule
     */
    public static Rule newRule(String ruleName, Condition condition, List<Action> actions, List<Action> elseActions, List<Rule> nestedRules) {
        RuleC rule = null;
        // Supplying nestedRules, even an empty list, produces a rule set instead of a plain rule.
        if (nestedRules == null) {
            rule = new RuleC(ruleName);
        } else {
            rule = new RuleSetC(ruleName, nestedRules);
        }
        if (condition != null) {
            rule.setCondition(condition);
        }
        if (actions != null) {
            rule.setActions(actions);
        }
        if (elseActions != null) {
            rule.setElseActions(elseActions);
        }
        return rule;
    }

    /**
     * Creates a <code>Action</code> with the given LHS and RHS
     *
     * @param lhs left hand side variable
     * @param rhs right hand side expression
     * @return An instance of Action
     */
    public static Action newAction(String lhs, String rhs) {
        return new AssignmentActionC(lhs, rhs);
    }

    /**
     * Creates a <code>Condition</code> with the given LHS, RHS and operator
     *
     * @param lhs      left hand side variable
     * @param rhs      right hand side expression
     * @param operator operator to be applied between the lefthand side and right hand left side
     * @return An instance of Condition
     */
    public static Condition newCondition(String lhs, String rhs, String operator) {
        return new SimpleConditionC(lhs, rhs, operator);
    }

    /**
     * Creates a <code>LogicalCondition</code> with the given conditions and logic operator
     *
     * @param conds         list of <code>Condition</code>s
     * @param logicOperator logic operator: 'AND', 'OR' or 'NOT'
     * @return An instance of LogicalCondition
     */
    public static LogicalCondition newLogicalCondition(List<Condition> conds, String logicOperator) {
        LogicalConditionC logicCond = null;
        // The operator is matched case-insensitively; anything other than AND, OR or NOT is
        // rejected.
        if ("AND".equalsIgnoreCase(logicOperator)) {
            logicCond = new AndConditionC();
        } else if ("OR".equalsIgnoreCase(logicOperator)) {
            logicCond = new OrConditionC();
        } else if ("NOT".equalsIgnoreCase(logicOperator)) {
            logicCond = new NotConditionC();
        }
        if (logicCond == null) {
            throw new RuntimeException("Invalid logic operator. Valid operators are 'AND','OR' or 'NOT'");
        } else {
            if (logicCond != null) {
                // A null condition list throws NullPointerException here.
                for (Condition cond : conds) {
                    logicCond.addCondition(cond);
                }
            }
        }
        return logicCond;
    }


    /**
     * Writes the Configuration definition to an XML file.
     *
     * @param configDef   Configuration definition
     * @param locationUrl File path where it has to be stored.
     * @throws Exception thrown if there is any error in persisting the config
     */
    public static void writeDefinition(ConfigurationDefinition configDef, String locationUrl) throws Exception {
        ConfigurationRepositoryC.DEFAULT_CONFIG_STORE.storeConfiguration(locationUrl, configDef);
    }

    /**
     * Provides ChildProcessTransitionDefinition List with type ChildProcessTransitionDefinition.
     *
     * @return ChildProcessTransitionDefinition list
     */
    public static List newChildProcessTransitionDefinition() {
        return new TypedArrayList(ChildProcessTransitionDefinition.class);
    }

    /**
     * checks if the regular expression pattern is matching the actual value or not.
     *
     * @param value actual  value
     * @param regex regular expression pattern
     * @return true if pattern is matching the value, false otherwise
     */
    public static boolean regexMatch(String value, String regex) {
        return Pattern.matches(regex, value);
    }

    /**
     * converts to uppercase
     *
     * @param value String to be converted to upper case
     * @return converted string
     */
    public static String toUpper(String value) {
        return value.toUpperCase();
    }

    /**
     * converts to lowercase
     *
     * @param value String to be converted to lower case
     * @return converted string
     */
    public static String toLower(String value) {
        return value.toLowerCase();
    }

    /**
     * Gets the size of the <code>Collection</code>.
     *
     * @param collection input collection
     * @return size of the collection or -1 if input collection is null
     */
    public static int size(Collection collection) {
        // Returns -1 for null so callers can tell a missing collection from an empty one.
        if (collection != null) {
            return collection.size();
        }
        return -1;
    }

    /**
     * Get the class name for an object.
     *
     * @param obj object
     * @return class name, or null if the object is null
     */
    public static String className(Object obj) {
        if (obj != null) {
            return obj.getClass().getName();
        }
        return null;
    }

    /**
     * String concatenation utility for Platform
     *
     * @param value initial value
     * @return new builder holding the value
     */
    public static StringBuilder append(Object value) {
        // A null initial value gives an empty builder rather than the text "null".
        if (value == null) {
            return new StringBuilder();
        } else {
            return new StringBuilder().append(value);
        }
    }

    /**
     * String concatenation utility for Platform
     *
     * @param builder builder to append to
     * @param value   value to append
     * @return the given builder
     */
    public static StringBuilder append(StringBuilder builder, Object value) {
        // Unlike the single-argument form, a null value here is appended as "null".
        return builder.append(value);
    }

    /**
     * Get properties
     *
     * @param propertiesFile properties resource name
     * @return properties as a map
     */
    public static Map<String, String> properties(String propertiesFile) {
        DynamicPropertyDescriptorMBean mBean = MBeanManager.getMBean(propertiesFile);
        return mBean.getProperties();
    }

    /**
     * Logs the message at info level.
     *
     * @param message message to log
     */
    public static void logInfo(Object message) {
        if (logger.isInfoEnabled()) {
            logger.info(message != null ? message.toString() : "<NULL>");
        }
    }

    /**
     * Logs the message at debug level.
     *
     * @param message message to log
     */
    public static void logDebug(Object message) {
        if (logger.isDebugEnabled()) {
            logger.debug(message != null ? message.toString() : "<NULL>");
        }
    }

    /**
     * Logs the message at error level.
     *
     * @param message message to log
     */
    public static void logError(Object message) {
        logger.error(message != null ? message.toString() : "<NULL>");
    }

    /**
     * Logs the message at warn level.
     *
     * @param message message to log
     */
    public static void logWarn(Object message) {
        logger.warn(message != null ? message.toString() : "<NULL>");
    }


    /**
     * Logs the message and throwable at error level.
     *
     * @param message   message to log
     * @param throwable throwable to log
     */
    public static void logError(Object message, Throwable throwable) {
        logger.error(message != null ? message.toString() : "<NULL>", throwable);
    }

    /**
     * Logs the message and throwable at warn level.
     *
     * @param message   message to log
     * @param throwable throwable to log
     */
    public static void logWarn(Object message, Throwable throwable) {
        logger.warn(message != null ? message.toString() : "<NULL>", throwable);
    }

    /**
     * Logs the name and value of all attributes in the current rule execution context.
     */
    public static void trace() {
        logger.info("Trace variables:");
        Set<String> attrNames = RuleExecutionContext.getAttributeNames();
        for (String attrName : attrNames) {
            Object value = RuleExecutionContext.getAttribute(attrName);
            logger.info(new StringBuffer().append("Name: ").append(attrName).append(" Value: ").append(value).toString());
        }
    }

    /**
     * Filters the input collection in place according to the given expression.
     * Filtering criteria will be applied and entries which are not satisfying filtering criteria will be removed from input collection.
     *
     * @param collection details container to be filtered
     * @param expression filtering criteria
     * @return filtered collection(input collection)
     * @throws ParseException      throws if input expression is invalid
     * @throws EvaluationException throws while evaluating the expression
     */
    public static Collection filter(Collection collection, String expression) throws ParseException, EvaluationException {
        return filter(collection, expression, false);
    }

    /**
     * Filters the input collection according to the given expression.
     * If isReturnNew is true, entries which are satisfying filtering criteria will be added to a new collection;
     * otherwise entries which are not satisfying it are removed from the input collection.
     *
     * @param collection  detailed container to be filtered
     * @param expression  filtering criteria
     * @param isReturnNew flag to return a new collection instead of filtering in place
     * @return filtered collection
     * @throws ParseException throws if input expression is invalid
     * @throws EvaluationException throws while evaluating the expression
     */
    public static Collection filter(Collection collection, String expression, boolean isReturnNew) throws ParseException, EvaluationException {
        // Null or empty input is returned as is, even when a new collection was requested.
        if (collection == null || collection.size() == 0) {
            return collection;
        }
        Iterator iterator = collection.iterator();
        ExpressionEvaluator evaluator = RuleExecutionContext.getExpressionEvaluator();

        Expression compiledexpr = getCompiledExpression(expression, evaluator);

        Collection newCol = null;
        if (isReturnNew) {
            // A sorted input keeps its comparator in the new result so ordering is preserved;
            // other collections become an ArrayList.
            if (collection instanceof SortedSet) {
                newCol = new TreeSet(((SortedSet) collection).comparator());
            } else {
                newCol = new ArrayList();
            }
        }
        Object entry = null;
        Object result = null;
        while (iterator.hasNext()) {
            entry = iterator.next();
            // Each element is exposed to the expression under _CollectionEntry.
            evaluator.addVariable(COLLECTION_KEY, entry);
            result = evaluator.evaluate(compiledexpr);
            // The expression must yield a Boolean; any other result type fails the cast, and a
            // null result throws on unboxing.
            if (!(Boolean) result && !isReturnNew) {
                iterator.remove();
            } else if (((Boolean) result).booleanValue() && isReturnNew) {
                newCol.add(entry);
            }
        }
        // The entry variable is removed only on normal completion; an exception during evaluation
        // leaves it set in the evaluator.
        evaluator.removeVariable(COLLECTION_KEY);
        return isReturnNew ? newCol : collection;
    }

    /**
     * Filters the input map according to the given expression.
     * Filtering criteria will be applied and entries which are not-satisfying filtering criteria will be removed from the input map.
     *
     * @param map        details container to be filtered
     * @param expression filtering criteria
     * @return filtered map
     * @throws ParseException      throws if input expression is invalid
     * @throws EvaluationException throws while evaluating the expression
     */
    public static Map filter(Map map, String expression) throws ParseException, EvaluationException {
        return filter(map, expression, false);
    }

    /**
     * Filters the input map according to the given expression.
     * If isReturnNew is true, entries which are satisfying filtering criteria will be added to a new map;
     * otherwise entries which are not satisfying it are removed from the input map.
     *
     * @param map         details container to be filtered
     * @param expression  filtering criteria
     * @param isReturnNew flag to return a new map instead of filtering in place
     * @return filtered map
     * @throws ParseException      throws if input expression is invalid
     * @throws EvaluationException throws while evaluating the expression
     */
    public static Map filter(Map map, String expression, boolean isReturnNew) throws ParseException, EvaluationException {
        if (map == null || map.size() == 0) {
            return map;
        }
        ExpressionEvaluator evaluator = RuleExecutionContext.getExpressionEvaluator();
        Iterator iterator = map.entrySet().iterator();

        Expression compiledexpr = getCompiledExpression(expression, evaluator);

        Map newMap = null;
        if (isReturnNew) {
            // A sorted input map keeps its comparator in the new result; other maps become a
            // HashMap.
            if (map instanceof SortedMap) {
                newMap = new TreeMap(((SortedMap) map).comparator());
            } else {
                newMap = new HashMap();
            }
        }

        Map.Entry entry = null;
        Object entryKey = null;
        Object entryVal = null;
        Object result = null;
        while (iterator.hasNext()) {
            entry = (Map.Entry) iterator.next();
            entryKey = entry.getKey();
            entryVal = entry.getValue();
            // Each entry's key and value are exposed under _MapKeyEntry and _MapValueEntry.
            evaluator.addVariable(MAP_KEY_KEY, entryKey);
            evaluator.addVariable(MAP_VALUE_KEY, entryVal);
            result = evaluator.evaluate(compiledexpr);
            if (!(Boolean) result && !isReturnNew) {
                iterator.remove();
            } else if (((Boolean) result).booleanValue() && isReturnNew) {
                newMap.put(entryKey, entryVal);
            }
        }
        evaluator.removeVariable(MAP_KEY_KEY);
        evaluator.removeVariable(MAP_VALUE_KEY);
        return isReturnNew ? newMap : map;
    }

    /**
     * Accepts any object as input and returns true or false based on the evaluation of the given expression.
     * Commonly used with instanceof operator to check the object type at runtime
     * Can be used instead of writing custom predicates
     *
     * @param obj        object to be tested
     * @param expression an expression which evaluates to true or false
     * @return true if the expression is evaluated to true, false otherwise.
     * @throws ParseException      throws if input expression is invalid
     * @throws EvaluationException throws while evaluating the expression
     */
    public static boolean isTrue(Object obj, String expression) throws ParseException, EvaluationException {
        ExpressionEvaluator evaluator = RuleExecutionContext.getExpressionEvaluator();
        // The object is bound under _ObjectEntry before evaluation and removed afterwards; an
        // exception in between leaves it bound.
        evaluator.addVariable(OBJECT_KEY, obj);
        Expression compiledexpr = getCompiledExpression(expression, evaluator);
        Object result = evaluator.evaluate(compiledexpr);
        evaluator.removeVariable(OBJECT_KEY);
        return (Boolean) result;
    }

    /**
     * Creates a proxy object and implements the interfaces defined in the given list of classes and anonymous methods are defined in the specified rule definition file.
     *
     * @param superClass            extends the given class. Can be null.
     * @param interfaces            implements the given interfaces. Cannot be null.
     * @param ruleRepositoryName    Rule repository containing anonymous methods.
     * @return A proxy object.
     * @throws Exception any exception occurs during the creating the proxy
     */
    public static Object implementClass(Class superClass, Class[] interfaces, String ruleRepositoryName) throws Exception {
        // The repository name doubles as the proxy cache key for rule-based proxies.
        return implementClass(superClass, interfaces, ruleRepositoryName, new RuleBasedMethodCallback(ruleRepositoryName));
    }

    /**
     * Creates a proxy object and implements the interfaces defined in the given list of classes and anonymous methods are defined in the specified rule definition file.
     *
     * @param superClass            extends the given class. Can be null.
     * @param interfaces            implements the given interfaces. Cannot be null.
     * @param ruleRepository        Rule repository containing anonymous methods.
     * @return A proxy object.
     * @throws Exception any exception occurs during the creating the proxy
     */
    public static Object implementClass(String superClass, String[] interfaces, String ruleRepository) throws Exception {
        Class superClazz = null;
        if (superClass != null) {
            superClazz = Class.forName(superClass, true, Thread.currentThread().getContextClassLoader());
        }
        Class[] interfacesClass = null;
        if (interfaces != null) {
            interfacesClass = new Class[interfaces.length];
            for (int i = 0; i < interfaces.length; i++) {
                interfacesClass[i] = Class.forName(interfaces[i], true, Thread.currentThread().getContextClassLoader());
            }
        }
        return implementClass(superClazz, interfacesClass, ruleRepository);
    }

    /**
     * Creates a proxy object and implements the interfaces defined in the given class and anonymous methods are defined in the specified rule definition file.
     *
     * @param superClass            extends the given class. Can be null.
     * @param interfaceClassName    implements the given interface. Cannot be null.
     * @param ruleRepository        Rule repository containing anonymous methods.
     * @return A proxy object.
     * @throws Exception any exception occurs during the creating the proxy
     */
    public static Object implementClass(String superClass, String interfaceClassName, String ruleRepository) throws Exception {
        return implementClass(superClass, new String[]{interfaceClassName}, ruleRepository);
    }

    public static Object implementClass(Class superClass, Class interfaceClazz, String ruleRepository) throws Exception {
        return implementClass(superClass, new Class[]{interfaceClazz}, ruleRepository);
    }

    public static Object implementClass(Class interfaceClazz, String ruleRepository) throws Exception {
        return implementClass(null, interfaceClazz, ruleRepository);
    }

    public static Object implementClass(String interfaceClass, String ruleRepository) throws Exception {
        return implementClass(null, interfaceClass, ruleRepository);
    }

    public static Object implementClassTARefCallback(String interfaceClass, String taRefRepoLoc, String taRefName) throws Exception {
        return implementClassTARefCallback(null, interfaceClass, taRefRepoLoc, taRefName);
    }

    public static Object implementClassTARefCallback(String superClass, String interfaceClass, String taRefRepoLoc, String taRefName) throws Exception {
        return implementClassTARefCallback(superClass, new String[]{interfaceClass}, taRefRepoLoc, taRefName);
    }

    public static Object implementClassTARefCallback(String superClass, String[] interfaces, String taRefRepoLoc, String taRefName) throws Exception {
        Class superClazz = null;
        if (superClass != null) {
            superClazz = Class.forName(superClass, true, Thread.currentThread().getContextClassLoader());
        }
        Class[] interfacesClass = null;
        if (interfaces != null) {
            interfacesClass = new Class[interfaces.length];
            for (int i = 0; i < interfaces.length; i++) {
                interfacesClass[i] = Class.forName(interfaces[i], true, Thread.currentThread().getContextClassLoader());
            }
        }
        return implementClassTARefCallback(superClazz, interfacesClass, taRefRepoLoc, taRefName);
    }

    public static Object implementClassTARefCallback(Class superClass, Class[] interfaces, String taRefRepoLoc, String taRefName) throws Exception {
        // The key joins location and name so the same transition action ref name in different
        // repositories gets a distinct proxy.
        String key = taRefRepoLoc == null ? taRefName : taRefRepoLoc + taRefName;
        return implementClass(superClass, interfaces, key, new TransitionActionRefMethodCallback(taRefRepoLoc, taRefName));
    }

    /**
     * Proxies are cached by key, so later calls with the same key return the first proxy
     * regardless of the classes or callback then passed.
     */
    private static Object implementClass(Class superClass, Class[] interfaces, String key, MethodCallback callback) throws Exception {
        Object proxy = proxies.get(key);
        if (proxy == null) {
            synchronized (proxies) {
                proxy = proxies.get(key);
                if (proxy == null) {
                    proxy = ReflectUtils.newProxyInstance(superClass, interfaces, callback);
                    proxies.put(key, proxy);
                }
            }
        }
        return proxy;
    }

    /**
     * Evaluates the given expression and returns the result else throws any exception
     *
     * @param expression input expression
     * @return expression evaluation result
     * @throws Exception any exception occurs while evaluating the expression
     */
    public static Object evaluateExpression(String expression) throws Exception {
        ExpressionEvaluator evaluator = RuleExecutionContext.getExpressionEvaluator();
        Expression compiledExpression = getCompiledExpression(expression, evaluator);
        return evaluator.evaluate(compiledExpression);
    }

    /**
     * Compiled expressions are cached per evaluator and expression text (the compiled form names a
     * method of the evaluator that compiled it), so each distinct string is parsed and compiled once
     * per evaluator.
     */
    private static Expression getCompiledExpression(String expression, ExpressionEvaluator evaluator) throws ParseException {
        List<Object> key = Arrays.asList(evaluator, expression);
        Expression compiledExpression = compiledExpressions.get(key);
        if (compiledExpression == null) {
            synchronized (compiledExpressions) {
                compiledExpression = compiledExpressions.get(key);
                if (compiledExpression == null) {
                    // Falls back to a factory evaluator when the rule context has none, so
                    // compilation still works outside a running rule.
                    if (evaluator == null) {
                        evaluator = ExpressionEvaluatorFactory.getExpressionEvaluator();
                    }
                    compiledExpression = evaluator.compileExpression(new SimpleExpressionC(parseExpression(expression)));
                    compiledExpressions.put(key, compiledExpression);
                }
            }
        }
        return compiledExpression;
    }

    /**
     * Gets the next element(first) and assigns to iteratorVar from the given object(n times -> based on object size) (based on object type).
     * The name can be part of rule condition.
     *
     * @param iteratorVar variable holds the next element in the collection
     * @param object      iterator object
     */
    public static void iterate(String iteratorVar, Object object) {
        if (object == null) {
            return;
        }
        // The loop variable key is the iterator name plus "_iterator", so "item" is tracked as
        // "item_iterator" in the rule runtime.
        String iteratorKey = new StringBuilder().append(iteratorVar).append('_').append("iterator").toString();
        Object item = null;
        RuleExecutionRuntime runtime = RuleExecutionContext.currentRuleRuntime();

        String currentIteratorVar = runtime.getCurrentLoopVariableName();
        // Only the innermost loop may advance; a call for a different iterator variable while
        // another loop is current returns without binding anything.
        if (currentIteratorVar != null && !currentIteratorVar.equals(iteratorKey)) {
            return;
        }
        if (object instanceof List) {
            int length = ((List) object).size();
            int currentIndex = 0;
            Integer currIndex = (Integer) runtime.getCurrentLoopVariableValue();
            if (currIndex != null) {
                currentIndex = currIndex.intValue() + 1;
            }
            if (currentIndex < length) {
                runtime.setLoop(true);
                item = ((List) object).get(currentIndex);
                RuleExecutionContext.addAttribute(iteratorVar, item);
                runtime.pushLoopVariable(iteratorKey, currentIndex);
            }
            // Written as the last-element test rather than an else so the final item is both bound
            // and the loop closed in one call; for a list of 3 the calls yield indexes 0, 1, 2 and
            // the third pops the loop variable.
            if (currentIndex == length - 1 && length != 0) {
                runtime.setLoop(false);
                runtime.popLoopVariable();
            }
        } else if (object instanceof Collection) {
            // For non-list collections the live Iterator itself is kept as the loop variable, so
            // the collection must not be structurally modified between iterate calls.
            Iterator iterator = (Iterator) runtime.getCurrentLoopVariableValue();
            if (iterator == null) {
                iterator = ((Collection) object).iterator();
                runtime.pushLoopVariable(iteratorKey, iterator);
            }
            if (iterator.hasNext()) {
                item = iterator.next();
                runtime.setLoop(true);
                RuleExecutionContext.addAttribute(iteratorVar, item);
            }

            // Checked after advancing so the loop closes on the call that hands out the last
            // element; an empty collection pushes and pops in the same call.
            if (!iterator.hasNext()) {
                runtime.setLoop(false);
                runtime.popLoopVariable();
            }
        } else if (object instanceof Map) {
            // Map loops bind each Map.Entry, not the key or value, to the iterator variable.
            Iterator iterator = (Iterator) runtime.getCurrentLoopVariableValue();
            if (iterator == null) {
                iterator = ((Map) object).entrySet().iterator();
                runtime.pushLoopVariable(iteratorKey, iterator);
            }
            if (iterator.hasNext()) {
                runtime.setLoop(true);
                item = iterator.next();
                RuleExecutionContext.addAttribute(iteratorVar, item);
            }
            if (!iterator.hasNext()) {
                runtime.setLoop(false);
                runtime.popLoopVariable();
            }
        } else if (object.getClass().isArray()) {
            // Arrays follow the same index-based scheme as lists, using reflection so primitive
            // arrays are handled too.
            int length = Array.getLength(object);
            int currentIndex = 0;
            Integer currIndex = (Integer) runtime.getCurrentLoopVariableValue();
            if (currIndex != null) {
                currentIndex = currIndex.intValue() + 1;
            }
            if (currentIndex < length) {
                runtime.setLoop(true);
                item = Array.get(object, currentIndex);
                RuleExecutionContext.addAttribute(iteratorVar, item);
                runtime.pushLoopVariable(iteratorKey, currentIndex);
            }
            if (currentIndex == length - 1 && length != 0) {
                runtime.setLoop(false);
                runtime.popLoopVariable();
            }
        }
    }

    /**
     * Breaks the loop started by the {@link #iterate} function.
     */
    public static void breakIterate() throws Exception {
        // Searches from the top of the execution stack down so only the innermost active loop is
        // stopped.
        Stack<RuleExecutionRuntime> stack = RuleExecutionContext.getRuleExecutionStack();
        for (int i = stack.size() - 1; i >= 0; i--) {
            RuleExecutionRuntime runtime = stack.get(i);
            if (runtime.isLoop()) {
                runtime.setLoop(false);
                return;
            }
        }
        // Reached only when no runtime on the stack is looping.
        throw new IllegalStateException("breakIterate function used without associated iterate function");
    }

    /**
     * Adds either (all items in the item Collection/Map) or (an item to the src container) which can be part of the rule condition.
     * The container is inferred from the source object type.
     *
     * @param src  source container
     * @param item item to be added which inferred the container type to be added.
     */
    public static void addItem(Object src, Object item) {
        if (src == null) {
            return;
        }
        if (src instanceof Collection) {
            if (item instanceof Collection) {
                ((Collection) src).addAll((Collection) item);
            } else {
                ((Collection) src).add(item);
            }
        } else if ((src instanceof Map) && (item instanceof Map)) {
            ((Map) src).putAll((Map) item);
        }
    }

    /**
     * Removes either (all the items in the Collection) or (an item from the src container) which can be part of the rule condition.
     * The container is inferred from the source object type.
     *
     * @param src  source container.
     * @param item item to be removed.
     */
    public static void removeItem(Object src, Object item) {
        if (src == null) {
            return;
        }
        if (src instanceof Collection) {
            if (item instanceof Collection) {
                ((Collection) src).removeAll((Collection) item);
            } else {
                ((Collection) src).remove(item);
            }
        } else if (src instanceof Map) {
            ((Map) src).remove(item);
        }
    }


    /**
     * Gets the properties of a JavaBean
     *
     * @param bean Java bean to get the properties
     * @return Properties of an JavaBean
     */
    public static Map<String, Object> getBeanProperties(Object bean) {
        return PropertyBeanUtils.getChildPropertyValues(bean);
    }


    /**
     * Throws the given throwable.
     *
     * @param throwable exception thrown
     * @throws Throwable exception to be thrown
     */
    public static void throwException(Throwable throwable) throws Throwable {
        throw throwable;
    }


    /**
     * Throws ProcessExecutionException from the rule, this function is provided so that process can be stopped conditionally via rule
     *
     * @param code    error code
     * @param message error message
     * @throws Exception thrown if there is any error
     */
    public static void throwProcessExecutionException(String code, String message) throws Exception {
        ProcessExecutionException pex = new ProcessExecutionException(code, message);
        pex.setStopProcessExecution(true);
        throw pex;
    }

    /**
     * Throws ProcessExecutionException from the rule, this function is provided so that process can be stopped conditionally via rule
     *
     * @param code                          error code
     * @param message                       error message
     * @param stopProcessExecution          stopProcessExecution flag
     * @param stopSubsequentActionExecution stopSubsequentActionExecution flag
     * @throws Exception thrown if there is any error
     */
    public static void throwProcessExecutionException(String code, String message, boolean stopProcessExecution, boolean stopSubsequentActionExecution) throws Exception {
        ProcessExecutionException pex = new ProcessExecutionException(code, message);
        pex.setStopProcessExecution(stopProcessExecution);
        pex.setStopSubsequentActionExecution(stopSubsequentActionExecution);
        throw pex;
    }

    /**
     * Creates BaseRuntimeException instance
     *
     * @param exceptionCode exceptionCode
     * @param message       exception message
     * @return BaseRuntimeException
     */
    public static BaseRuntimeException createRuntimeException(String exceptionCode, String message) {
        return new BaseRuntimeException(exceptionCode, message);
    }

    /**
     * Creates BaseRuntimeException instance
     *
     * @param exceptionCode exceptionCode
     * @param message       exception message
     * @param cause         exception cause
     * @return BaseRuntimeException
     */
    public static BaseRuntimeException createRuntimeException(String exceptionCode, String message, Throwable cause) {
        return new BaseRuntimeException(cause, exceptionCode, null, message);
    }


    /**
     * Provides access to the Platform IDGenerator
     *
     * @param isSimple if simple is true, then returns the SimpleIDGenerator else returns the cluster level unique IDGenerator.
     * @return IDGenerator
     */
    public static IDGenerator getIDGenerator(boolean isSimple) {
        if (isSimple) {
            return IDGeneratorFactory.getInstance().getSimpleIDGenerator();
        } else {
            return IDGeneratorFactory.getInstance().getClusterWideUniqueIDGenerator();
        }
    }


    /**
     * Provides access to the Platform GUIDGenerator
     */
    public static IDGenerator getGUIDGenerator() {
        return IDGeneratorFactory.getInstance().getGUIDGenerator();
    }


    /**
     * Gets the properties in a given property file.
     *
     * @param propertyFileName properties resource name
     * @return properties as a map
     */
    public static Map mbean(String propertyFileName) {
        DynamicPropertyDescriptorMBean mBean = MBeanManager.getMBean(propertyFileName);
        return mBean.getProperties();
    }

    /**
     * Gets the value of a property in a given property file.
     *
     * @param propertyFileName properties resource name
     * @param propertyName     property key
     * @return property value
     */
    public static String mbeanProperty(String propertyFileName, String propertyName) {
        Map properties = mbean(propertyFileName);
        if (properties != null) {
            return (String) properties.get(propertyName);
        }
        return null;
    }


    /**
     * Checks if the xml Validates the given schema(schemaLocation).
     * On a parse failure the exception is stored in the _SchemaValidationError attribute.
     *
     * @param xmlContent     XML content
     * @param schemaLocation schema location
     * @param isNamespace    namespace aware
     * @return true if the XML validates the schema else returns false
     * @throws Exception if any exceptions occur while validating the xml
     */
    public static boolean isXmlValid(String xmlContent, String schemaLocation, boolean isNamespace) throws Exception {
        // Validation is skipped and reported as passing only when the global flag is explicitly
        // false; an absent flag still validates.
        Boolean enableXsdValidation = (Boolean) RuleExecutionContext.getGlobalAttribute("enableXsdValidation");
        if (enableXsdValidation != null && !enableXsdValidation.booleanValue()) {
            return true;
        }
        try {
            // A stale error from an earlier validation is cleared first so _SchemaValidationError
            // only ever describes this call.
            RuleExecutionContext.removeAttribute("_SchemaValidationError");
            XMLUtils.validate(new StringReader(xmlContent), schemaLocation, isNamespace);
            return true;
        } catch (SAXParseException e) {
            RuleExecutionContext.addAttribute("_SchemaValidationError", e);
            return false;
        }
    }

    /**
     * Checks if the xml Validates the given schema(schemaLocation).
     *
     * @param xmlContent     XML content
     * @param schemaLocation schema location
     * @return true if the XML validates the schema else returns false
     * @throws Exception if any exceptions occur while validating the xml
     */
    public static boolean isXmlValid(String xmlContent, String schemaLocation) throws Exception {
        return isXmlValid(xmlContent, schemaLocation, true);
    }


    /**
     * Converts XML to it's corresponding object(instance of the Bean) using the given mapping file, if any
     *
     * @param xml             xml content
     * @param mappingFilePath xml to object mapping
     * @return instance of the object
     * @throws Exception any exception occurs while converting the xmlToObject
     */
    public static Object xmlToObject(String xml, String mappingFilePath) throws Exception {
        Object obj = null;
        if (mappingFilePath != null) {
            obj = CastorUtils.unmarshal(mappingFilePath, new StringReader(xml));
        } else {
            obj = CastorUtils.unmarshal(new StringReader(xml));
        }
        // A null unmarshal result is turned into an exception so callers never receive null.
        if (obj == null) {
            throw new Exception("Unable to unmarshall");
        }
        return obj;
    }

    /**
     * Converts XML to it's corresponding object(instance of the Bean) without a mapping file
     *
     * @param xml xml content
     * @return instance of the object
     * @throws Exception any exception occurs while converting the xmlToObject
     */
    public static Object xmlToObject(String xml) throws Exception {
        return xmlToObject(xml, null);
    }

    /**
     * Converts object(instance of the Bean) to it's corresponding xml representation without a mapping file
     *
     * @param obj object
     * @return xml content
     * @throws Exception any exception occurs while converting the object to xml
     */
    public static String objectToXml(Object obj) throws Exception {
        return objectToXml(obj, null);
    }


    /**
     * Converts object(instance of the Bean) to it's corresponding xml representation using the given mapping
     *
     * @param obj             object
     * @param mappingFilePath object to xml mapping
     * @return xml content
     * @throws Exception any exception occurs while converting the object to xml
     */
    public static String objectToXml(Object obj, String mappingFilePath) throws Exception {
        if (mappingFilePath != null) {
            return CastorUtils.marshal(obj, mappingFilePath);
        } else {
            StringWriter sw = new StringWriter();
            CastorUtils.marshal(obj, sw);
            return sw.toString();
        }
    }

    /**
     * Converts xml to dom Node
     *
     * @param xml XML content
     * @return XML document node
     */
    public static Node toDomNode(String xml) {
        // Parse failures are logged and null is returned rather than thrown.
        try {
            return DOMUtils.toDomNode(xml);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Converts xml to dom Node
     *
     * @param xml            XML content
     * @param isNamespaceAware flag to consider namespace while converting xml to dom document
     * @return XML document node
     */
    public static Node toDomNode(String xml, boolean isNamespaceAware) {
        try {
            return DOMUtils.toDomNode(xml, isNamespaceAware);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Evaluates the given XPath on the given node
     *
     * @param node  DOM node instance
     * @param xPath xPath expression to be applied on the DOM Node
     * @return xpath evaluation result as string
     */
    public static String evalXPath(Node node, String xPath) {
        try {
            return XPathAPI.eval(node, xPath).toString();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return null;
        }
    }


    /**
     * Evaluates the given XPath on the xml held in the given context attribute
     *
     * @param xmlCtxAttributeName RuleExecutionContext attribute name
     * @param xpath               path that needs to be evaluated
     * @return xpath evaluation result as string
     */
    public static String evalXPath(String xmlCtxAttributeName, String xpath) {
        try {
            // The parsed DOM is cached in the context under the attribute name plus "_domNode_",
            // so later XPath calls on the same attribute reuse it; changing the XML attribute
            // afterwards does not refresh the cached node.
            String domNodeKey = new StringBuilder().append(xmlCtxAttributeName).append("_domNode_").toString();
            Node node = (Node) RuleExecutionContext.getAttribute(domNodeKey);
            if (node == null) {
                String xml = (String) RuleExecutionContext.getAttribute(xmlCtxAttributeName);
                node = toDomNode(xml);
                RuleExecutionContext.addAttribute(domNodeKey, node);
            }
            return XPathAPI.eval(node, xpath).toString();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Fires the given event
     *
     * @param e Event to be fired
     * @throws ProcessExecutionException any exception thrown while executing the process
     */
    public static void fireEvent(Event e) throws ProcessExecutionException {
        ProcessExecutionEngine.getInstance().run(e);
    }

    /**
     * suspend milestone of the current process
     */
    public static void suspendMilestoneClock() {
        // -1 is passed as the duration when none is given.
        suspendMilestoneClock(-1);
    }
    
    /**
     * suspend milestone of the current process for the suspendDuration time period.
     */
    public static void suspendMilestoneClock(long suspendDuration) {
        SuspendMilestoneClockEvent.suspend(ProcessExecutionEngine.currentContext(), suspendDuration);
    }


    /**
     * Suspends current milestone of the process
     *
     * @param processName       processs name to which the milestone needs to be suspended
     * @param processInstanceId process instance id to which the milestone needs to be suspended
     * @throws ProcessExecutionException throws if there is any error
     */
    public static void suspendMilestoneClock(String processName, String processInstanceId) throws ProcessExecutionException {
        suspendMilestoneClock(null, processName, processInstanceId, -1, null, true);
    }

    /**
     * Suspends current milestone of the process
     *
     * @param processName       processs name to which the milestone needs to be suspended
     * @param processInstanceId process instance id to which the milestone needs to be suspended
     * @param suspendDuration   time duration of milestone suspension
     * @throws ProcessExecutionException throws if there is any error
     */
    public static void suspendMilestoneClock(String processName, String processInstanceId, long suspendDuration) throws ProcessExecutionException {
        suspendMilestoneClock(null, processName, processInstanceId, suspendDuration, null, true);
    }

    /**
     * Suspends current milestone of the process
     *
     * @param eventName       event name which generates suspendMilestone event
     * @param processName     processs name to which the milestone needs to be suspended
     * @param processInstanceId process instance id to which the milestone needs to be suspended
     * @param suspendDuration   time duration of milestone suspension
     * @param transitionActionRefName      transition action ref name
     * @param isAsync           flag used to execute the event asynchronously
     * @throws ProcessExecutionException throws if there is any error
     */
    public static void suspendMilestoneClock(String eventName, String processName, String processInstanceId, long suspendDuration, String transitionActionRefName, boolean isAsync) throws ProcessExecutionException {
        // Allowing resubmission is switched off for events raised from scripts.
        SuspendMilestoneClockEvent e = new SuspendMilestoneClockEvent(eventName, processInstanceId, processName, "<BeanshellScriptUtil>", suspendDuration);
        e.setTransitionActionRef(transitionActionRefName);
        e.setAllowResubmission(false);
        e.setAsync(isAsync);
        ProcessExecutionEngine.getInstance().run(e);
    }


    /**
     * Resumes current milestone of the current process
     */
    public static void resumeMilestoneClock() {
        resumeMilestoneClock(-1);
    }

    /**
     * Resumes the current milestone of the process with the given suspend Duration time period.
     */
    public static void resumeMilestoneClock(long sDuration) {
        ResumeMilestoneClockEvent.resume(ProcessExecutionEngine.currentContext(), sDuration,true);
    }

    /**
     * Resumes the current milestone of the process with the given suspend Duration time period.
     */
    public static void resumeMilestoneClock(long sDuration,boolean excludeHolidays) {
        ResumeMilestoneClockEvent.resume(ProcessExecutionEngine.currentContext(), sDuration,excludeHolidays);
    }
    
    /**
     * Resumes the current milestone of the process with the given suspend Duration time period.
     */
    public static void resumeMilestoneClock(long sDuration, long stateMilestoneSDuration ,boolean excludeHolidays) {
        ResumeMilestoneClockEvent.resume(ProcessExecutionEngine.currentContext(), sDuration,stateMilestoneSDuration, excludeHolidays);
    }
    
    /**
     * Resumes the milestone of the specified process
     *
     * @param processName       process name
     * @param processInstanceId process instance id
     * @throws ProcessExecutionException throws if there is any error
     */
    public static void resumeMilestoneClock(String processName, String processInstanceId) throws ProcessExecutionException {
        resumeMilestoneClock(null, processName, processInstanceId, -1, true, null, true);
    }

    /**
     * Resumes the milestone of the specified process
     *
     * @param processName       process name
     * @param processInstanceId process instance id
     * @param sDuration         suspend Duration time period
     * @throws ProcessExecutionException throws if there is any error
     */
    public static void resumeMilestoneClock(String processName, String processInstanceId, long sDuration) throws ProcessExecutionException {
        resumeMilestoneClock(null, processName, processInstanceId, sDuration,true, null, true);
    }

    /**
     * Resumes the milestone of the specified process
     *
     * @param processName       process name
     * @param processInstanceId process instance id
     * @param sDuration         suspend Duration time period
     * @param excludeHolidays   flag to exclude holidays
     * @throws ProcessExecutionException throws if there is any error
     */
    public static void resumeMilestoneClock(String processName, String processInstanceId, long sDuration, boolean excludeHolidays) throws ProcessExecutionException {
        resumeMilestoneClock(null, processName, processInstanceId, sDuration,excludeHolidays, null, true);
    }

    /**
     * Resumes the milestone of the specified process
     *
     * @param processName       process name
     * @param processInstanceId process instance id
     * @param sDuration         suspend Duration time period
     * @param excludeHolidays   flag to exclude holidays
     * @throws ProcessExecutionException throws if there is any error
     */
    public static void resumeMilestoneClock(String eventName, String processName, String processInstanceId, long sDuration,boolean excludeHolidays, String transitionActionRefName, boolean isAsync) throws ProcessExecutionException {
        ResumeMilestoneClockEvent e = new ResumeMilestoneClockEvent(eventName, processInstanceId, processName, "<BeanshellScriptUtil>", sDuration, excludeHolidays);
        e.setTransitionActionRef(transitionActionRefName);
        e.setAllowResubmission(false);
        e.setAsync(isAsync);
        ProcessExecutionEngine.getInstance().run(e);
    }

    /**
     * Sets the state to subState of the given process
     *
     * @param processName       process name
     * @param processInstanceId process instance id
     * @param subStateName      sub state name
     * @param isAsync           flag used to execute the event asynchronously
     * @throws ProcessExecutionException throws if there is any error
     */
    public static void changeSubState(String processName, String processInstanceId, String subStateName, boolean isAsync) throws ProcessExecutionException {
        com.bt.platform.services.process.Process currentProcess = ProcessExecutionEngine.currentContext().getCurrentProcess();

        // When the target is the process already running on this thread, its sub state is changed
        // directly instead of firing an event.
        if (currentProcess != null && currentProcess.getProcessInstanceId().equals(processInstanceId) && currentProcess.getProcessDefinition().getProcessName().equals(processName)) {
            changeSubState(currentProcess, subStateName);
        } else {
            SubStateChangeEvent event = new SubStateChangeEvent(processInstanceId, processName, "<BeanshellScriptUtil>", subStateName);
            event.setAllowResubmission(false);
            event.setAsync(isAsync);
            ProcessExecutionEngine.getInstance().run(event);
        }
    }

    /**
     * Changes current sub state
     *
     * @param subStateName sub state name
     * @throws ProcessExecutionException throws if there is any error
     */
    public static void changeSubState(String subStateName) throws ProcessExecutionException {
        com.bt.platform.services.process.Process currentProcess = ProcessExecutionEngine.currentContext().getCurrentProcess();
        changeSubState(currentProcess, subStateName);
    }

    private static void changeSubState(com.bt.platform.services.process.Process process, String subStateName) {
        // The sub state is set on the process from the current context, not on the process passed
        // in.
        com.bt.platform.services.process.Process currentProcess = ProcessExecutionEngine.currentContext().getCurrentProcess();
        State currState = currentProcess.getCurrentState();
        currState.setSubState(subStateName);
        ((AbstractEvent) currentProcess.getCurrentEvent()).setStateChanged(true);
    }


    /**
     * sets the SLA name and stores the same into the attribute _ProcessSLAName
     *
     * @param processSLAName sla name to be set.
     */
    public static void setProcessSLAName(String processSLAName) {
    	
        ProcessExecutionContext ctx = ProcessExecutionEngine.currentContext();
        com.bt.platform.services.process.Process currentProcess = ctx.getCurrentProcess();
        ctx.addAttribute("_ProcessSLAName", processSLAName);

        // Long-running processes also keep the SLA name in the model entries map so it travels
        // with the persisted model.
        if (currentProcess.getProcessDefinition().getLifeCycleDefinition().isLongRunning()) {
            getModelEntries(ctx).put("_ProcessSLAName", processSLAName);
        }
    }

    /**
     * Gets the dynamic milestone definition from the current process context.
     *
     * @param milestoneName milestone name
     * @return DynamicMilestoneDefinitionC
     */
    public static DynamicMilestoneDefinitionC getDynamicMilestoneDefinition(String milestoneName) {
        return (DynamicMilestoneDefinitionC) ProcessExecutionEngine.currentContext().getAttribute("_Dynamic-" + milestoneName);
    }

    /**
     * Creates a dynamic milestone for the state node/milestone
     *
     * @param milestoneName milestone name which needs to created dynamically
     * @param maxDuration   time duration
     * @param calendar      calendar name
     */
    public static void createDynamicMilestoneDefinition(String milestoneName, long maxDuration, String calendar) {
        DynamicMilestoneDefinitionC def = new DynamicMilestoneDefinitionC(milestoneName, maxDuration, calendar);
        ProcessExecutionEngine.currentContext().addAttribute("_Dynamic-" + milestoneName, def);
    }
    
    /**
     * The milestone group argument is not used; this behaves as the three-argument form.
     */
    public static void createDynamicMilestoneDefinition(String milestoneName, String milestoneGroup, long maxDuration, String calendar) {
        DynamicMilestoneDefinitionC def = new DynamicMilestoneDefinitionC(milestoneName, maxDuration, calendar);
        ProcessExecutionEngine.currentContext().addAttribute("_Dynamic-" + milestoneName, def);
    }
    
    /**
     * Adds default JepoardyDefinition to the DynamicMilestone which is already created
     *
     * @param milestoneName   milestone name
     * @param jeopardyLevel   jeopardy level
     * @param timeLeftPercent percentage of time left
     */
    public static void addJeopardyDefinition(String milestoneName, String jeopardyLevel, int timeLeftPercent) {
        JeopardyDefinitionC jeopardyDef = new JeopardyDefinitionC(jeopardyLevel, null, timeLeftPercent);
        addJeopardyDefinition(milestoneName, jeopardyDef);
    }


    /**
     * Adds default JepoardyDefinition to the DynamicMilestone which is already created
     *
     * @param milestoneName   milestone name
     * @param jeopardyLevel   jeopardy level
     * @param hr              hour time left
     * @param min             minutes time left
     * @param sec             seconds time left
     */
    public static void addJeopardyDefinition(String milestoneName, String jeopardyLevel, int hr, int min, int sec) {
        JeopardyDefinitionC jeopardyDef = new JeopardyDefinitionC(jeopardyLevel, null, hr, min, sec);
        addJeopardyDefinition(milestoneName, jeopardyDef);
    }


    /**
     * Adds specified JepoardyDefinition to the DynamicMilestone which is already created
     *
     * @param milestoneName     milestone name
     * @param jeopardyDef       Jeopardy definition
     */
    public static void addJeopardyDefinition(String milestoneName, JeopardyDefinitionC jeopardyDef) {
        DynamicMilestoneDefinitionC def = (DynamicMilestoneDefinitionC) ProcessExecutionEngine.currentContext().getAttribute("_Dynamic-" + milestoneName);
        // A dynamic milestone must be created first with createDynamicMilestoneDefinition in the
        // same process context.
        if (def == null) {
            throw new IllegalArgumentException("No DynamicMilestoneDefinition found, Create it using createDynamicMilestoneDefinition function");
        }
        def.addJeopardyDefinition(jeopardyDef);
    }

    /**
     * Uses the given calendar to calculate the duration after excluding holidays
     *
     * @param calendar  scheduler calendar name
     * @param startTime start time duration
     * @param endTime   end time duration
     * @return returns the total time duration by adding the given range to number of excluded calendar days.
     */
    public static long applyHolidayCalendar(String calendar, long startTime, long endTime) {
        // With no calendar the end time is returned unchanged, so no holidays are excluded.
        if (calendar != null) {
        	
            Calendar cal = getSchedulerService().getCalendar(calendar);
            if (cal == null) {
                throw new IllegalArgumentException(calendar + " not found");
            }
            return cal.addExcludedDuration(new Calendar.Range(startTime, endTime));
        }
        return endTime;
    }

    /**
     * Gets the default scheduler service.
     *
     * @return SchedulerService
     */
    public static SchedulerService getSchedulerService() {
        com.bt.platform.services.process.Process currentProcess = ProcessExecutionEngine.currentContext().getCurrentProcess();
        // Long-running processes use a persistent scheduler that follows the current event's
        // transaction setting; others use a non-persistent one.
        boolean isPersistent = currentProcess.getProcessDefinition().getLifeCycleDefinition().isLongRunning();
        SchedulerService schdService = null;
        if (isPersistent) {
            Event event = currentProcess.getCurrentEvent();
            schdService = SchedulerServiceFactory.getSchedulerInstance(true, event.isTransacted());
        } else {
            schdService = SchedulerServiceFactory.getSchedulerInstance(false);
        }
        return schdService;
    }

    /**
     * Gets a List of data filtered by the where clause on the default data source
     *
     * @param tableClass data container
     * @param whereClause sql like query
     * @param params      binding parameter with variable name as key and value as the actual value
     * @return List containing the filtered items
     */
    public static List fetch(String tableClass, String whereClause, Map<String, Object> params) throws FinderException {
        return persistenceService.fetchData(tableClass, whereClause, params);
    }

    /**
     * Gets a List of data for the hql query  we pass
     * @param query Paramterized HQL query
     * @param params binding parameters
     * @return List containing the filtered items
     * @throws FinderException throws while running the statement with the input data source
     */
    public static List fetch(String query, Map<String, Object> params) throws FinderException {
        return persistenceService.fetchData(query, params);
    }

    /**
     * Gets a List of data filtered by query on the default data source
     *
     * @param query query with table, details and parameters.
     * @return List containing the filtered items
     * @throws FinderException wrapped error
     */
    public static List fetch(Query query) throws FinderException {
        return persistenceService.fetch(query);
    }

    /**
     * Gets a List of data filtered by the query on the default datasource
     *
     * @param tableClass      POJO class name which holds the details (table class name)
     * @param whereClause     hql like query
     * @param params          binding parameter with variable name as key and value as the actual value
     * @param isAutoConnClose flag to close the connection at the end of datasource operation
     * @return List containing the filtered items
     * @throws FinderException throws while running the statement with the input data source
     */
    public static List fetch(String tableClass, String whereClause, Map<String, Object> params, boolean isAutoConnClose) throws FinderException {
        // These variants build a new delegator per call so the connection-closing flag and data
        // source apply to this fetch only.
        return (new HibernateDelegator(isAutoConnClose)).fetchData(tableClass, whereClause, params);
    }


    /**
     * Gets a List of data filtered by the query on the default datasource
     *
     * @param query Paramterized HQL query
     * @param params binding parameters
     * @param isAutoConnClose flag to close the connection at the end of datasource operation
     * @return List containing the filtered items
     * @throws FinderException throws while running the statement with the input data source
     */
    public static List fetch(String query, Map<String, Object> params, boolean isAutoConnClose) throws FinderException {
        return (new HibernateDelegator(isAutoConnClose)).fetchData(query, params);
    }


    /**
     * Gets a List of data filtered by the query on the given datasource
     *
     * @param tableClass      POJO class name which holds the details (table class name)
     * @param whereClause     hql query
     * @param params          binding parameter with variable name as key and value as the actual value
     * @param dsName          data source name<br/>
     * @param isAutoConnClose flag to close the connection at the end of datasource operation
     * @return List with filterd items
     * @throws FinderException throws while running the statement with the input data source
     */
    public static List fetch(String tableClass, String whereClause, Map<String, Object> params, String dsName, boolean isAutoConnClose) throws FinderException {
        return (new HibernateDelegator(dsName, isAutoConnClose)).fetchData(tableClass, whereClause, params);
    }


    /**
     * Gets a List of data filtered by the query on the given datasource
     *
     * @param query Paramterized HQL query
     * @param params binding parameters
     * @param dsName          data source name
     * @param isAutoConnClose flag to close the connection at the end of datasource operation
     * @return List with filterd items
     * @throws FinderException throws while running the statement with the input data source
     */
    public static List fetch(String query, Map<String, Object> params, String dsName, boolean isAutoConnClose) throws FinderException {
        return (new HibernateDelegator(dsName, isAutoConnClose)).fetchData(query, params);
    }

    /*
     * Parses the given expression using the ParserUtils
     */
    private static String parseExpression(String expression) throws ParseException {
        ParserUtils parserUtils = new ParserUtils(new StringReader(expression));
        return parserUtils.getExpression("__ruleCtx__", null);
    }

    /*
     * Gets the model entries map from the given context, creating it if absent
     */
    private static Map<String, Object> getModelEntries(ProcessExecutionContext ctx) {
        // The map is created and stored on first use, so callers always get a non-null map shared
        // through the context.
        Map<String, Object> modelEntries = (Map<String, Object>) ctx.getAttribute("_ModelEntries");
        if (modelEntries == null) {
            modelEntries = new HashMap<String, Object>();
            ctx.addAttribute("_ModelEntries", modelEntries);
        }
        return modelEntries;

    }

    public static Object action1(Object value) {
        return null;
    }

    public static Object action2(Object value) {
        return null;
    }

    public static Object action3(Object value) {
        return null;
    }

    public static Object action4(Object value) {
        return null;
    }

    public static Object action5(Object value) {
        return null;
    }
    public static void test(int count, boolean flag, String text){}

}
