/*
 * Adapts generic event notifications to JMS responses: the final handler logs, casts the event
 * source to JMSResponse and passes it to a typed overload that subclasses override.
 */
package com.bt.platform.services.transport.jms.listener;

import com.bt.platform.services.transport.jms.JMSResponse;
import com.bt.platform.services.transport.listener.AbstractNotificationListener;
import com.bt.platform.utils.logger.Logger;

import java.util.EventObject;

public class DefaultJMSNotificationListener extends
        AbstractNotificationListener {

    private Logger logger = Logger.getLogger(DefaultJMSNotificationListener.class);

    public final void handleNotification(EventObject eventObject) {
        logger.debug("DefaultJMSNotificationListener invoked");
        // A source that is not a JMSResponse fails here with ClassCastException, and the typed
        // overload is never reached.
        handleNotification((JMSResponse) eventObject.getSource());
    }

    /**
     * Does nothing by default, so unhandled responses are dropped silently.
     */
    public void handleNotification(JMSResponse response) {
    }
}
