/*
 * Base for message-driven beans that receive JMS messages: the lifecycle callbacks do nothing, and
 * subclasses read deployment environment entries through getEnvEntryValue, with getChannelName
 * reading the entry named "Channel".
 */
package com.bt.platform.services.business.ejb;

import com.bt.platform.services.EnterpriseBean;
import com.bt.platform.utils.logger.Logger;

import javax.ejb.EJBException;
import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.MessageListener;

public abstract class AbstractMessageListener
        extends EnterpriseBean
        implements MessageListener, MessageDrivenBean {
    private static Logger logger = Logger.getLogger(AbstractMessageListener.class);

    protected static final String EVENT_CHANNEL_KEY = "Channel";

    public void setMessageDrivenContext(MessageDrivenContext ctx) {
    }

    public void ejbCreate() throws EJBException {
    }

    public void ejbRemove() throws EJBException {
    }

    /**
     * Any exception from the lookup, including a value that is not a String failing the cast, is
     * logged as a warning and turned into null, so callers must handle a null result.
     */
    protected final String getEnvEntryValue(String envName) {
        try {
            return (String) getContextVariable(envName);
        }
        catch (Exception e) {
            logger.warn("No env entry found for :" + envName);
            return null;
        }
    }

    protected String getChannelName() {
        return getEnvEntryValue(EVENT_CHANNEL_KEY);
    }
}
