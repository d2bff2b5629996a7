package com.bt.platform.services.process.event;

import com.bt.platform.services.process.config.ChannelDefinition;
import com.bt.platform.services.process.config.EventDefinition;
import com.bt.platform.services.process.config.EventDefinitions;
import com.bt.platform.services.rules.Rule;
import com.bt.platform.services.rules.RuleEngine;
import com.bt.platform.services.rules.RuleEngineException;
import com.bt.platform.services.rules.RuleEngineProvider;
import com.bt.platform.services.rules.RuleExecutionContext;
import com.bt.platform.services.utils.xml.castor.CastorUtils;
import com.bt.platform.utils.logger.Logger;

import java.io.Serializable;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Event Generator class holds all the static event definitions for various
 * sources / channels. Once the request object is received along with the
 * channel information, EventGenerator could be used to create the event that can
 * be submitted to the process engine. Internally EventGenerator uses Rule engine
 * to process the event definition for the channel and use  rules to
 * create the event.
 * 
 */
public class EventGenerator  {

    /**
     * Key which refers to variable which is set to boolean value given
     * whether the event matches or not
     */
    private static final String SELECTED_EVENT_KEY = "selectedEvent";

    /**
     * Key which refers to variable which holds name of the process
     * on which the event could be applied.
     */
    private static final String PROCESS_NAME_KEY = "processName";

    /**
     * Key which refers to variable which holds the process
     * instance id on which the event could be applied.
     */
    private static final String PROCESS_INSTANCEID_KEY = "processInstanceId";

    /**
     * Key which refers to variable which holds the
     * java class which would be constructed and attributes to that class
     * would be set
     */
    private static final String EVENT_CLASS_NAME_KEY = "eventClass";

    /**
     * Key which refers to variable holds an error
     * process name which could be used to report any errors while trying to
     * generate an event
     */
    private static final String ERROR_PROCESS_NAME_KEY = "errorProcessName";

    /**
     * Key which refers to variable holds an error
     * process instance id which could be used to report any errors while trying
     * to generate an event
     */
    private static final String ERROR_PROCESS_INSTANCEID_KEY = "errorProcessInstanceId";

    /**
     * Key which refers to variable holds the path to the
     * castor mapping file which could be used to map given request to a object
     */
    private static final String MAPPING_PATH_KEY = "MappingFile";

    /**
     * Key which refers to variable holds attributes
     * which would be added to the event.
     */
    private static final String ATTRIBUTES_KEY = "Attributes";

    /**
     * Key which refers to variable holds xml representation of
     * the request given in case a mapping file is provided
     */
    private static final String REQUEST_XML_KEY = "RequestXML";

    /**
     * Rule Engine Parameter denoting the event instance
     */
    private static final String RULE_PARAM_EVENT_KEY = "event";

    /**
     * Rule Engine Parameter denoting the event instance
     */
    private static final String RULE_PARAM_EVENT_KEY_1 = "_event";

    /**
     * Rule Engine Parameter denoting the request to be parsed
     */
    private static final String RULE_PARAM_REQUEST_KEY = "request";

    /**
     * Rule Engine Parameter denoting the channel for the request
     */
    private static final String RULE_PARAM_CHANNEL_KEY = "channel";

    /**
     * Rule Engine Parameter denoting the source
     */
    private static final String RULE_PARAM_SOURCE_KEY = "source";

    /**
     * Keyed by location URL; the same URL added twice replaces the earlier entry.
     */
    private Map<String,EventDefinitions> eventDefinitions = new HashMap<String, EventDefinitions>();

    private Map<String,ChannelDefinition> channelDefinitions = new HashMap<String, ChannelDefinition>();

    private final static int CLAZZ_PARAM_SIZE = 4;

    /**
     * Signature every custom event class needs: (eventName, processInstanceId, processName,
     * source).
     */
    private static Class[] clazzes = new Class[CLAZZ_PARAM_SIZE];

    static {
        clazzes[0] = String.class;
        clazzes[1] = String.class;
        clazzes[2] = String.class;
        clazzes[3] = Object.class;
    };

    private static Logger logger = Logger.getLogger(EventGenerator.class);

    public EventGenerator() {

    }

    public EventGenerator(EventDefinitions eventDefs) {
        addEventDefinitions(eventDefs);
    }

    /**
     * Add an event definition to the Event Generator
     * 
     * @param eventDefs describing the event
     *            definitions for one or more channels
     */
    public void addEventDefinitions(EventDefinitions eventDefs) {
        try {
            // Validation runs before any map changes, so invalid definitions leave the generator
            // unchanged; failures are rethrown unchecked.
            eventDefs.validate();
            eventDefinitions.put(eventDefs.getLocationUrl(), eventDefs);
            // Channels are merged flat, so a later definition set wins for a channel name already
            // present.
            channelDefinitions.putAll(eventDefs.getChannels());
        } catch(Exception e) {
            logger.error(e.getMessage(),e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Add a event selection criteria property which would be used during event
     * selection using rules
     * 
     * @param name key for the property
     * @param value
     *            value for the property
     */
    public void addEventSelectionCriteria(String name, Object value) {
        // Stored in RuleExecutionContext, not this generator, so it is visible to rules beyond
        // this instance.
        RuleExecutionContext.addAttribute(name, value);
    }

    /**
     * Uses Channel information and request given to generate the event which
     * can be submitted to the process engine
     * 
     * @param channelName
     *            Name of the channel / source from which the request was
     *            received
     * @param request
     *            Request object which could be used for event matching
     *            and attribute selection
     * @param source
     *            A component which is originating the event
     * @return an Event that is to be submitted to the process engine
     * @throws EventGenerationException if
     *             the event could not be generated
     */
    public Event generateEvent(String channelName, Object request,
            Object source) throws EventGenerationException {

        Event event = null;
        ChannelDefinition channelDef = channelDefinitions.get(channelName);
        List<EventDefinition> selectedEventDefs = null;

        // A missing channel or event list throws IllegalArgumentException and never produces an
        // error event.
        if (channelDef == null) {
            logger.error("No channel definition found corresponding to channel :" + channelName);
            throw new IllegalArgumentException("No channel definition found corresponding to channel :" + channelName);
        }

        selectedEventDefs = channelDef.getEventDefinitions();
        if (selectedEventDefs == null) {
            logger.error("No event definition found corresponding to channel :" + channelName);
            throw new IllegalArgumentException("No event definition found corresponding to channel :" + channelName);
        }

        RuleEngine engine = RuleEngineProvider.getInstance().getDefaultRuleEngine();
        try {
            engine.init(channelDef.getEventConfigurationDefinition().getExpressionEvaluator());
        } catch(RuleEngineException e) {
            logger.error("Unable to initialize RuleEngine", e);
            throw new RuntimeException("Unable to initialize RuleEngine");
        }
        // Bound before any rule runs, so both the channel rule and the selection rules can read
        // them.
        engine.addInputParameter(RULE_PARAM_REQUEST_KEY, request);
        engine.addInputParameter(RULE_PARAM_CHANNEL_KEY, channelName);
        engine.addInputParameter(RULE_PARAM_SOURCE_KEY, source);
        String errorProcessName = null;
        String errorProcessInstanceId = null;

        try {
            
            Rule channelRule  = channelDef.getChannelRule();
            if(channelRule != null) {
                // The channel rule runs first only to name an error process; if it is absent,
                // failures are thrown instead of returned as ErrorEvents.
                engine.run(channelRule);
                errorProcessName = (String) engine.getResult(ERROR_PROCESS_NAME_KEY);
                errorProcessInstanceId = (String) engine.getResult(ERROR_PROCESS_INSTANCEID_KEY);
            }
            
            // Definitions are tried in list order and the first match wins; later definitions are
            // never evaluated.
            for (EventDefinition eventDef : selectedEventDefs) {
                // First get the rule which could be used to match incoming
                // request to the event based on conditions
                Rule rule = eventDef.getEventSelectionRule();
                engine.run(rule);
                Object val = engine.getResult(SELECTED_EVENT_KEY);
                // Only a Boolean true counts as a match; a null or a String "true" does not.
                if ((val instanceof Boolean) && ((Boolean) val == true)) {
                    String processName = (String)engine.getResult(PROCESS_NAME_KEY);
                    String processInstanceId = (String)engine.getResult(PROCESS_INSTANCEID_KEY);
                    String eventClass = (String)engine.getResult(EVENT_CLASS_NAME_KEY);
                    Map<String,Object> attributes = (Map<String,Object>)engine.getResult(ATTRIBUTES_KEY);
                    // A match that names neither a process nor an instance is skipped and the loop
                    // moves on.
                    if (processName != null || processInstanceId != null) {
                        AbstractEvent evt = null;
                        
                        // By default a event is of type StateChangeEvent.
                        // User can provide any java class which is inherited from AbstractEvent
                        // which could be constructed at this point to create the specific 
                        //subtype of event
                        if (eventClass == null) {
                            evt = new StateChangeEvent(eventDef.getEventName(), processInstanceId, processName , source);
                        } else {
                            try {
                                // The thread context loader is used so event classes from the
                                // caller's deployment can be found; any construction failure is
                                // rethrown unchecked.
                                Constructor constructor = Class.forName(eventClass, true, Thread.currentThread().getContextClassLoader()).getConstructor(clazzes);
                                Object[] args = new Object[CLAZZ_PARAM_SIZE];
                                args[0] = eventDef.getEventName();
                                args[1] =  processInstanceId;
                                args[2] = processName;
                                args[3] = source;
                                evt = (AbstractEvent)constructor.newInstance(args);
                            } catch(Exception e) {
                                logger.error("Unable to create event from class :" + eventClass, e);
                                throw new RuntimeException(e);
                            }
                        }
                        evt.setChannel(channelName);

                        // Castor mapping path could be used to generate a typesafe request which could be retreived using event.getRequest()
                        String mappingPath = (String)engine.getResult(MAPPING_PATH_KEY);

                        // If no request was given by the caller, take the request from the rule execution results.
                        if (request == null) {
                            // Once replaced here, the rule-supplied request also appears in any
                            // later error reports.
                            request = (Serializable) engine.getResult(RULE_PARAM_REQUEST_KEY);
                        }

                        if (mappingPath != null) {
                            // With a mapping file, the request must be an XML String; the
                            // unmarshalled object becomes the request and the raw XML is kept
                            // under RequestXML.
                            Object obj = CastorUtils.unmarshal(mappingPath, new StringReader((String)request));
                            evt.setRequest((Serializable)obj);
                            evt.addAttribute(REQUEST_XML_KEY, request);
                        } else {
                            evt.setRequest(request);
                        }
                        
                        // Add the specified attributes to the event. These attributes are then used by the process engine
                        if (attributes != null) {
                            // Added after the request is set, so reserved keys here such as
                            // isAsync set flags on the event.
                            for(Map.Entry<String,Object> entry : attributes.entrySet()) {
                                evt.addAttribute(entry.getKey(), entry.getValue());
                            }
                        }
                        
                        Rule postEventRule = eventDef.getPostEventRule();
                        if(postEventRule != null) {
                            // The event is bound under both names so post rules can use either to
                            // adjust it before it is returned.
                            engine.addInputParameter(RULE_PARAM_EVENT_KEY, evt);
                            engine.addInputParameter(RULE_PARAM_EVENT_KEY_1, evt);
                            engine.run(postEventRule);
                        }
                        event = evt;
                        break;
                    }
                }
            }
        } catch(RuleEngineException e) {
            logger.error("Exception in rule execution", e);
            // Only the exception's cause is kept, not the RuleEngineException itself.
            EventGenerationException egex =  new EventGenerationException(request, channelName, e.getCause(),"Rule Execution exception");
            return generateErrorEvent(errorProcessName, errorProcessInstanceId, egex);
        } finally{
            // Reset always runs, even on a match or an error, so the next call starts with no
            // leftover parameters.
            engine.reset();
        }

        if (event == null) {
            logger.error("No event found which matches the criteria");
            NoEventMatchException e = new NoEventMatchException(request, channelName, null, "No event found which matches the criteria");
            return generateErrorEvent(errorProcessName, errorProcessInstanceId, e);
        }

        return event;
    }

    private Event generateErrorEvent(String errorProcessName, String errorProcessInstanceId, EventGenerationException e) throws EventGenerationException {

        // Throw the exception if the error process information is not populated
        if(errorProcessName != null) {
            if(logger.isDebugEnabled()) {
                logger.debug("Generating error event for error process :" + errorProcessName);
            }
            // The ErrorEvent carries the exception as its request and the failing channel, with
            // source "EventGenerator".
            ErrorEvent event = new ErrorEvent(errorProcessInstanceId, errorProcessName, "EventGenerator");
            event.setRequest(e);
            event.setChannel(e.getChannel());
            return event;
        } else {
            throw e;
        }
    }

}
