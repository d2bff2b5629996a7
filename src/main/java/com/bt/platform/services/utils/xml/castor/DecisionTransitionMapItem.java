/*
 * Castor map entry whose key defaults to one shared DecisionConditionDefinitionC named
 * _default_condition, so an entry without a condition gets that placeholder key instead of null.
 */
package com.bt.platform.services.utils.xml.castor;

import com.bt.platform.services.process.config.DecisionConditionDefinitionC;

import org.exolab.castor.mapping.MapItem;

public class DecisionTransitionMapItem extends MapItem {

    private final static DecisionConditionDefinitionC DEFAULT_CONDITION_DEFINITION;

    static {
        DEFAULT_CONDITION_DEFINITION = new DecisionConditionDefinitionC();
        DEFAULT_CONDITION_DEFINITION.setConditionName("_default_condition");
    }

    public DecisionTransitionMapItem() {
        super();
        setKey(DEFAULT_CONDITION_DEFINITION);
    }

    /**
     * A null key is replaced by the same shared default object, so all condition-less entries
     * share one key.
     */
    DecisionTransitionMapItem(Object key, Object value) {
        super();
        if (key == null) {
            key = DEFAULT_CONDITION_DEFINITION;
        }
        setKey(key);
        setValue(value);
    }

}
