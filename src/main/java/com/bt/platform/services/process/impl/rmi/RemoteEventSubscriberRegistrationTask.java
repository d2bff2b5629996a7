/*
 * Task wrapper that starts the RMI listener: execute ignores its arguments, calls
 * RemoteEventSubscriber.listen and returns null; main runs the same step standalone and prints any
 * failure.
 */
package com.bt.platform.services.process.impl.rmi;

import com.bt.platform.services.Task;
import com.bt.platform.services.exceptions.ServiceException;

public final class RemoteEventSubscriberRegistrationTask implements Task {

    public Object execute(Object[] args) throws ServiceException {
        RemoteEventSubscriber.listen();
        return null;
    }

    public static void main(String[] args) {
        try {
            new RemoteEventSubscriberRegistrationTask().execute(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
