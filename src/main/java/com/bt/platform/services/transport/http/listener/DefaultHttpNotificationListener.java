/*
 * Adapts the generic EventObject notification to an HTTP-specific callback by unwrapping the event
 * source as an HttpResponse. Subclasses override the HttpResponse overload; the default overload
 * does nothing.
 */
package com.bt.platform.services.transport.http.listener;

import com.bt.platform.services.transport.http.HttpResponse;
import com.bt.platform.services.transport.listener.AbstractNotificationListener;
import com.bt.platform.utils.logger.Logger;

import java.util.EventObject;

/**
 * Default implementation for <code>HttpNotificationListener</code>.
 *
 */
public class DefaultHttpNotificationListener extends AbstractNotificationListener {

    private Logger logger = Logger.getLogger(DefaultHttpNotificationListener.class);
    /* (non-Javadoc)
     * @see com.bt.platform.services.transport.NotificationListener#handleNotification(java.util.EventObject)
     */
    @Override
    public final void handleNotification(EventObject obj) {
        logger.debug("HttpNotificationListener invoked");
        // The event source must be an HttpResponse, or the cast throws ClassCastException. The
        // EventObject overload is final, so subclasses can change behaviour only through this
        // overload.
        handleNotification((HttpResponse)obj.getSource());
    }
    
    /**
     * Callback method to handle the notification.
     * @param response
     */
    public void handleNotification(HttpResponse response) { }

}
