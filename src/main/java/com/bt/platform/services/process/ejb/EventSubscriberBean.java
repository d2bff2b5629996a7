/*
 * Receives JMS messages on one channel, turns each into a process event and hands it to the
 * process engine. ejbCreate must run first, because it reads the channel name and three deployment
 * switches that onMessage depends on. onMessage takes the payload according to the message type
 * and asks the shared event generator for an event. If the event has no process instance id, it
 * fills one in from the JMS correlation id, writes a channel log entry and runs the event.
 * Failures are logged under a "_Failed" channel and, when rollback is on, rethrown as
 * EJBException.
 */
package com.bt.platform.services.process.ejb;

import com.bt.platform.services.business.ejb.AbstractMessageListener;
import com.bt.platform.services.capability.CapabilityManager;
import com.bt.platform.services.process.ProcessExecutionException;
import com.bt.platform.services.process.actions.transports.MessageCorrelator;
import com.bt.platform.services.process.event.Event;
import com.bt.platform.services.process.event.EventGenerationException;
import com.bt.platform.services.process.event.EventGenerator;
import com.bt.platform.services.process.impl.ProcessExecutionEngine;
import com.bt.platform.utils.logger.CustomLogMessage;
import com.bt.platform.utils.logger.Logger;

import java.io.Serializable;
import java.util.Enumeration;

import javax.ejb.EJBException;
import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;

public class EventSubscriberBean extends AbstractMessageListener {
    private static final String EVENT_SOURCE_KEY = "Source";     // Source of Generated Event
    /**
     * Correlation ids that start with this prefix carry the process instance id right after it, so
     * the correlator lookup is skipped.
     */
    private static final String PROCESS_INSTANCEID_PREFIX = "ProcessInstanceId-";
    private static Logger logger = Logger.getLogger(EventSubscriberBean.class);

    private String channelName;
    /**
     * Set only in ejbCreate; when true, generation, JMS and engine errors are rethrown as
     * EJBException instead of being dropped after logging.
     */
    private boolean isRollback;
    private boolean useNativeCorrelationId;
    /**
     * ejbCreate overwrites this default, so after creation it is true only when the env entry is
     * exactly "true".
     */
    private boolean parseByteMessage = true;

    public void ejbCreate() {
        super.ejbCreate();
        channelName = getChannelName();

        // Rollback defaults to on: a missing entry or "true" enables it, and any other value
        // leaves it false.
        String isRollbackVal = getEnvEntryValue("RollbackOnException");
        if (isRollbackVal == null || "true".equals(isRollbackVal)) {
            isRollback = true;
        }

        // Opt-in: only the exact string "true" switches to the byte form of the correlation id.
        String useNativeCorrelationIdVal = getEnvEntryValue("UseNativeCorrelationId");
        if (useNativeCorrelationIdVal != null && "true".equals(useNativeCorrelationIdVal)) {
            useNativeCorrelationId = true;
        }
        
        String parseByteMessageVal = getEnvEntryValue("ParseByteMessage");
        if (parseByteMessageVal != null && "true".equals(parseByteMessageVal)) {
            parseByteMessage = true;
        }else{
        	parseByteMessage = false;
        }        
    }

    /**
     * With rollback on, every handled failure escapes as EJBException; with it off, the message is
     * consumed after logging. The finally block writes a failure entry whenever the normal log
     * step was not reached.
     */
    public void onMessage(Message message) {
        if (logger.isDebugEnabled()) {
            logger.debug("Message Received on channel:" + channelName);
        }

        // Flipped only after the normal log step, so the finally block can tell whether to write
        // the failure entry.
        boolean isMessageLogged = false;
        EventGenerator eventGenerator = CapabilityManager.getInstance().getEventGenerator();
        // Registers the raw message with the generator under the "JMSReceivedMessage" key before
        // any event is generated.
        eventGenerator.addEventSelectionCriteria("JMSReceivedMessage", message);
        
        // Stays null for unsupported message types and for bytes messages when byte parsing is
        // off, so the generator then receives a null request.
        Serializable request = null;
        String processInstanceId = null;
        Logger channelLogger = Logger.getCustomLogger(EventSubscriberBean.class, channelName);

        // Generate events and dispatch them
        try {
        	if (message instanceof TextMessage){
        		request = ((TextMessage)message).getText();
        	}else if (message instanceof ObjectMessage){
        		request = ((ObjectMessage)message).getObject();
        	}else if (message instanceof BytesMessage){
        		if(parseByteMessage){
        			// Reads the whole body in one call; the long body length is narrowed to int to
        			// size the array.
        			int length = (int)((BytesMessage)message).getBodyLength();
        			byte[] bytes;
					bytes = new byte[length];
					((BytesMessage)message).readBytes(bytes);
					request = bytes;
        		}
        	}else{
                if (logger.isDebugEnabled()) {
                    logger.debug("Received non standard JMS Message type :" + " " + message);
                }        		
        	}
        	
            // Generate Events
            Object source = getEnvEntryValue(EVENT_SOURCE_KEY);
            // The generated event may already carry a process instance id, and correlation below
            // runs only when it does not.
            Event event = eventGenerator.generateEvent(channelName, request, source);
            
            processInstanceId = event.getProcessInstanceId();

            if (processInstanceId == null) {
                // Get the correlation Id and use it to correlate process Instance Id.
                String jmsCorrelationId = null;
                if (useNativeCorrelationId) {
                    byte[] correlationIdBytes = message.getJMSCorrelationIDAsBytes();
                    // A null byte id gives a null correlation id, which skips correlation
                    // entirely.
                    jmsCorrelationId = correlationIdBytes != null ? new String(correlationIdBytes) : null;
                }
                else {
                    jmsCorrelationId = message.getJMSCorrelationID();
                }
                    

                if (jmsCorrelationId != null) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("JMS Correlation Id: "
                                + jmsCorrelationId);
                    }

                    // Example: "ProcessInstanceId-42" yields "42", because the prefix is 18
                    // characters long.
                    if (jmsCorrelationId.startsWith(PROCESS_INSTANCEID_PREFIX)) {
                        processInstanceId = jmsCorrelationId.substring(PROCESS_INSTANCEID_PREFIX.length(), jmsCorrelationId.length());
                        event.setProcessInstanceId(processInstanceId);
                    }
                    else {
                        // Otherwise the correlator maps the id to an instance of the event's
                        // process, and the correlator is then asked to remove that id's entry.
                        String processName = event.getProcessName();
                        processInstanceId = MessageCorrelator.correlate(jmsCorrelationId, processName);
                        event.setProcessInstanceId(processInstanceId);
                        MessageCorrelator.removeCorrelationId(jmsCorrelationId, processName);
                    }
                }
            }

            // Log the messages after correlation id looked up.
            if (channelLogger.isInfoEnabled()) {
                // Logged after correlation so the entry carries the resolved instance id.
                log(channelLogger, channelName, processInstanceId, request, message);
            }

            // Set even when info logging is off, so the finally block writes no failure entry for
            // a message that got this far.
            isMessageLogged = true;
            
            // Send the generated event for processing
            try {
                // An engine failure here writes no "_Failed" entry, because the message is already
                // marked as logged.
                ProcessExecutionEngine.getInstance().run(event);
            }
            catch (ProcessExecutionException e) {
                logger.error("Unable to post event :" + event, e);
                if (isRollback) {
                    throw new EJBException(e);
                }
            }
        }
        catch (EventGenerationException e) {
            logger.error("Exception in EventGenerator :", e);
            checkDisable(channelName);
            if (isRollback) {
                throw new EJBException(e);
            }
        }
        catch (JMSException e) {
            logger.error("JMS Exception while generating events :", e);
            checkDisable(channelName);
            if (isRollback) {
                throw new EJBException(e);
            }
        }
        finally {
        	// If message was not logged during event generation, log the message.
        	if(!isMessageLogged){
        		// Written under the channel name plus "_Failed"; processInstanceId and request may
        		// still be null here, for example when generation failed.
        		log(channelLogger, channelName + "_Failed", processInstanceId, request, message);
        	}
        }        
    }

    private void checkDisable(String channelName) {
        // Disabling the channel is not implemented.
    }

    /**
     * Builds an entry keyed by channel and id. Its body is the payload text, or the message's own
     * text when there is no payload. Its headers are the JMS correlation and message ids plus
     * every non-null message property.
     */
    private void log(Logger channelLogger, String channel, String messageId, Serializable request, Message message) {
        CustomLogMessage logMessage = new CustomLogMessage(channel, messageId);
        logMessage.setBody(request != null?request.toString():message.toString());
        
        // The body is set before any header is read, so the entry is still written if reading
        // headers throws.
        try {
            logMessage.addHeader("HDR_CORRELATIONID", message.getJMSCorrelationID());
            logMessage.addHeader("HDR_REQUESTID", message.getJMSMessageID());
            Enumeration<String> propNames = (Enumeration<String>) message.getPropertyNames();
            if (propNames != null) {
                while (propNames.hasMoreElements()) {
                    String propName = propNames.nextElement();
                    Object val = message.getObjectProperty(propName);
                    if (val != null) {
                        logMessage.addHeader(propName, val.toString());
                    }
                }
            }
        }
        catch (Exception e) {
        }
        
        channelLogger.info(logMessage);
    }
}
