/*
 * Castor field handler that delegates getting and setting a field to rules loaded from the
 * classpath file config/rules/castor/FieldHandlerRules.xml. Each call builds a rule name from the
 * owner's class name, the field name and the operation, looks the rule up and, if found, runs it
 * on the default rule engine after placing the parent, descriptor, field name and, for setValue,
 * the value in RuleExecutionContext. getValue reads its result back from the _getValue attribute.
 * A missing rule only logs a warning, while any exception is logged and rethrown as
 * RuntimeException.
 */
package com.bt.platform.services.utils.xml.castor;

import com.bt.platform.services.rules.ClassPathRuleRepository;
import com.bt.platform.services.rules.Rule;
import com.bt.platform.services.rules.RuleEngine;
import com.bt.platform.services.rules.RuleEngineProvider;
import com.bt.platform.services.rules.RuleExecutionContext;
import com.bt.platform.services.rules.RuleRepository;
import com.bt.platform.utils.logger.Logger;

import org.exolab.castor.mapping.AbstractFieldHandler;

public class RuleBasedFieldHandler extends AbstractFieldHandler {
    private static Logger logger = Logger.getLogger(RuleBasedFieldHandler.class);

    /**
     * Created once per class and shared by every handler instance and both operations.
     */
    private static RuleRepository ruleRepository = new ClassPathRuleRepository(
        "config/rules/castor/FieldHandlerRules.xml");

    @Override
    public final Object getValue(final Object parent) {
        try {
            // Get Rule from rule repository
            String ruleName = getRuleName(parent.getClass().getName(), "getValue");
            Rule rule = ruleRepository.getRuleDefinition().getRule(ruleName);
            if (rule != null) {
                RuleEngine engine = RuleEngineProvider.getInstance().getDefaultRuleEngine(ruleRepository);
                engine.init();

                // The rule reads its inputs under these attribute names, so they must match the
                // names used by the rules in the repository.
                RuleExecutionContext.addAttribute("_ParentObject", parent);
                RuleExecutionContext.addAttribute("_FieldDescriptor", getFieldDescriptor());
                RuleExecutionContext.addAttribute("_FieldName", getFieldDescriptor().getFieldName());

                engine.run(rule);

                // The value returned is whatever the rule stored under _getValue.
                return RuleExecutionContext.getAttribute("_getValue");
            } else {
                // Without a matching rule, getValue falls through and returns null.
                logger.warn(
                    "No field handler rule defined for getValue in the repository config/rules/castor/FieldHandlerRules.xml" +
                        ruleName);
            }

        } catch (Exception e) {
            // Also catches the NullPointerException from a null parent, so Castor sees every
            // failure as an unchecked RuntimeException.
            logger.error("Unable to execute getValue fieldhandler rule", e);
            throw new RuntimeException("Unable to execute getValue fieldhandler rule", e);
        }

        return null;
    }

    @Override
    public final void setValue(final Object parent, final Object value) {
        try {
            // Get Rule from rule repository
            String ruleName = getRuleName(parent.getClass().getName(), "setValue");
            Rule rule = ruleRepository.getRuleDefinition().getRule(ruleName);
            if (rule != null) {
                RuleEngine engine = RuleEngineProvider.getInstance().getDefaultRuleEngine(ruleRepository);
                engine.init();

                RuleExecutionContext.addAttribute("_ParentObject", parent);
                RuleExecutionContext.addAttribute("_FieldDescriptor", getFieldDescriptor());
                RuleExecutionContext.addAttribute("_FieldName", getFieldDescriptor().getFieldName());
                RuleExecutionContext.addAttribute("_ObjectValue", value);

                engine.run(rule);
            } else {
                // Without a matching rule the value is not stored anywhere; only this warning
                // records it.
                logger.warn(
                    "No field handler rule defined for setValue in the repository config/rules/castor/FieldHandlerRules.xml" +
                        ruleName);
            }

        } catch (Exception e) {
            logger.error("Unable to execute setValue fieldhandler rules", e);
            throw new RuntimeException("Unable to execute setValue fieldhandler rules", e);
        }
    }

    public Object newInstance(final Object parent) {
        return null;
    }

    public Object newInstance(final Object parent, final Object[] args) {
        return null;
    }

    public void resetValue(final Object parent) {
        // NO OP
    }

    /**
     * Example: for class a.b.Item, field price and operation getValue, the name is
     * a.b.Item_price_getValue.
     */
    private String getRuleName(String className, String operation) {
        String fieldName = getFieldDescriptor().getFieldName();
        return className + "_" + fieldName + "_" + operation;
    }
}
