/*
 * Takes a Request from a JMS ObjectMessage and sends it to an external system through a Transport.
 * The Sender class for the Transport is named in a message property. Each Sender is created once
 * by reflection and kept in a static map shared by all bean instances. The Response comes back
 * through a notification listener that is registered before the send. The outcome becomes a
 * success or fail process event, and on failure the message is either stored in the default failed
 * message queue or rethrown as an EJBException. Any event that was built is run through the
 * ProcessExecutionEngine in the finally block.
 */
package com.bt.platform.services.process.ejb;

import com.bt.platform.services.business.ejb.AbstractMessageListener;
import com.bt.platform.services.exceptions.ServiceException;
import com.bt.platform.services.process.ProcessExecutionException;
import com.bt.platform.services.process.event.Event;
import com.bt.platform.services.process.event.StateChangeEvent;
import com.bt.platform.services.process.impl.ProcessExecutionEngine;
import com.bt.platform.services.transport.DefaultTransport;
import com.bt.platform.services.transport.ExternalSystemMessage;
import com.bt.platform.services.transport.FailedMessageQueueManager;
import com.bt.platform.services.transport.Request;
import com.bt.platform.services.transport.Response;
import com.bt.platform.services.transport.Sender;
import com.bt.platform.services.transport.Transport;
import com.bt.platform.services.transport.listener.AbstractNotificationListener;
import com.bt.platform.utils.logger.Logger;

import java.io.Serializable;
import java.util.Calendar;
import java.util.EventObject;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.ejb.EJBException;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

public class ExternalSystemMessageSenderBean extends AbstractMessageListener {
    private static Logger logger = Logger.getLogger(ExternalSystemMessageSenderBean.class);
    /**
     * Keyed by sender class name; a ConcurrentHashMap so concurrent onMessage calls can read and
     * add entries.
     */
    private static Map<String, Sender> senders = new ConcurrentHashMap<String, Sender>();
    /**
     * Default event name prefixes; the channel name is appended after an underscore when the
     * message names no event.
     */
    private static final String SEND_SUCCESS = "com.bt.platform.orchestration.services.process.event.TransportSendSuccessEvent";
    private static final String SEND_FAIL = "com.bt.platform.orchestration.services.process.event.TransportSendFailEvent";
    
    public void onMessage(Message message) {
        String processInstanceId = null;
        String processName = null;
        String senderClassName = null;
        String successEventName = null;
        
        Transport transport = new DefaultTransport();

        Request request = null;
        Response response = null;
        
        Event event = null;
        String channelName = getChannelName();
        // Starts false, so a failure before the property is read still counts as unsuppressed and
        // may raise a fail event.
        boolean suppressCallbackEvent = false;
        
        try {
            processInstanceId = message.getStringProperty("ProcessInstanceId");
            processName = message.getStringProperty("ProcessName");
            // A non-ObjectMessage or a payload that is not a Request throws ClassCastException,
            // which the catch below handles like a failed send.
            request = (Request) ((ObjectMessage)message).getObject();
            
            senderClassName = message.getStringProperty("TransportSenderClassName");
            // An unloadable class name ends up here as a RuntimeException and takes the failure
            // path.
            Sender sender = getSender(senderClassName);
            transport.setSender(sender);
            
            NotificationListenerImpl listener = new NotificationListenerImpl();
            transport.addNotificationListener(listener);
            // Read before the send, so a failed message is stored with them and a failed send
            // keeps the suppression
            successEventName = message.getStringProperty("SuccessEventName");
            suppressCallbackEvent = message.getBooleanProperty("SuppressCallbackEvents");
            
            // Send message to external system
            transport.send(request);
            
            // Holds whatever the last notification set, or null if the transport sent none.
            response = listener.response;
            
            // Generate Event
            if(!suppressCallbackEvent){
                if(successEventName == null){
                    // For example, with channel "billing" and no SuccessEventName this gives
                    // SEND_SUCCESS + "_billing".
                    successEventName = SEND_SUCCESS + "_" + getChannelName();
                }
                
                // The success event carries the Response as its payload and allows resubmission.
                event = generateEvent(successEventName, processInstanceId, processName, response, true);
            }
        }
        catch (Exception e) {
        	e.printStackTrace();
            logger.error("Exception in sending message to external system on channel :" + channelName + " for process: " + processInstanceId, e);
            
            String failEventName = null;
            if(!suppressCallbackEvent){
                try {
                    String generateErrorEvent = this.getEnvEntryValue("generateErrorEvent");
                    // A missing env entry counts as "true", so error events are generated unless
                    // they are switched off.
                    if (generateErrorEvent == null || "true".equals(generateErrorEvent)) {
                        failEventName = message.getStringProperty("FailEventName");
                        if(failEventName == null){
                            failEventName = SEND_FAIL + "_" + getChannelName();
                        }
                        
                        // The fail event carries the caught exception as its payload and forbids
                        // resubmission.
                        event = generateEvent(failEventName, processInstanceId, processName, e, false);
                    }
                }
                catch (JMSException e1) {
                	e1.printStackTrace();
                    logger.error("JMS Exception", e1);
                }
            }

            // Add the message to the Failed message queue
            String persistFailedMessage = this.getEnvEntryValue("persistFailedMessage");
            // Persistence is also on by default. failEventName stays null here when events are
            // suppressed or error events are disabled.
            if (persistFailedMessage == null || "true".equals(persistFailedMessage)) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Adding message to failed message queue for process: " + processInstanceId);
                }
                
                ExternalSystemMessage failedMessage = new ExternalSystemMessage();
                failedMessage.setProcessInstanceId(processInstanceId);
                failedMessage.setProcessName(processName);
                failedMessage.setChannelName(channelName);
                failedMessage.setTransportSenderClassName(senderClassName);
                failedMessage.setSuccessEventName(successEventName);
                failedMessage.setFailEventName(failEventName);
                failedMessage.setSuppressEvents(suppressCallbackEvent);
                failedMessage.setRequest(request);
                failedMessage.setCreationTimestamp(Calendar.getInstance());
                try {
                    FailedMessageQueueManager.getInstance().getDefaultMessageQueue().addMessage(failedMessage);
                }
                catch (ServiceException e1) {
                	e1.printStackTrace();
                    logger.error("Exception in adding message to failed message queue", e1);
                }
            }
            else {
                // The finally block still dispatches any fail event before this exception
                // propagates.
                throw new EJBException(e);
            }
        }
        finally {
            // Dispatch the Event
            try {
                // Null when callbacks are suppressed, or when a failure occurred with error event
                // generation off.
                if(event != null){
                    ProcessExecutionEngine.getInstance().run(event);
                }
            }
            catch (ProcessExecutionException e) {
            	// Dispatch errors are logged and not rethrown, so they do not change the outcome
            	// of onMessage.
            	e.printStackTrace();
                logger.error("Exception in event dispatching", e);
            }
        }
    }
    
    /**
     * Builds a StateChangeEvent stamped with this bean's class name and the current channel; the
     * payload can be a Response or an exception.
     */
    private Event generateEvent(String eventName, String processInstanceId, String processName, Serializable request, boolean allowResubmission){
        StateChangeEvent event = new StateChangeEvent(eventName, processInstanceId, processName, ExternalSystemMessageSenderBean.class.getName());
        event.setChannel(getChannelName());
        event.setRequest(request);
        event.setAllowResubmission(allowResubmission);
        
        return event;
    }
    
    /**
     * Returns the cached Sender for the class name, or creates and caches one on first use. One
     * instance per class is then shared by every message and thread.
     */
    private Sender getSender(String senderClassName){
        Sender sender = senders.get(senderClassName);
        if(sender == null){
            try {
                // Loads the class with the thread's context class loader and needs a public
                // no-argument constructor.
                sender = (Sender) Class.forName(senderClassName, true, Thread.currentThread().getContextClassLoader()).newInstance();
                senders.put(senderClassName, sender);
            }
            catch (Exception e) {
            	e.printStackTrace();
                throw new RuntimeException("Unable to create sender :" + senderClassName);
            }
        }
        
        return sender;
    }
    
    /**
     * Captures the source of each notification as the Response; onMessage reads the field after
     * send returns.
     */
    static class NotificationListenerImpl extends AbstractNotificationListener {
        Response response;
        public void handleNotification(EventObject eventObject) {
            response = (Response)eventObject.getSource();
        }
    }
}
