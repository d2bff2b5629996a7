/*
 * Callback contract through which process state change notification events are delivered to a
 * listener.
 */
package com.bt.platform.services.process;

import com.bt.platform.services.process.event.ProcessStateChangeNotificationEvent;

public interface ProcessStateChangeEventListener {
    void notifyChangeEvent(ProcessStateChangeNotificationEvent processStateChangeNotificationEvent);
}
