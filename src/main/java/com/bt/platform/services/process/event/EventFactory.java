package com.bt.platform.services.process.event;

import com.bt.platform.services.process.config.EventDefinitions;

import java.io.Serializable;

public final class EventFactory {

    /**
     * Single shared factory, so all callers share one EventGenerator and its definitions.
     */
    protected final static EventFactory instance = new EventFactory();

    private EventGenerator eventGenerator;

    private EventFactory() {
        eventGenerator = new EventGenerator();
    }

    public static EventFactory getInstance() {
        return instance;
    }

    /**
     * Definitions accumulate; a channel name defined again replaces the earlier channel
     * definition.
     */
    public void addEventDefinitions(EventDefinitions eventDefs) {
        eventGenerator.addEventDefinitions(eventDefs);
    }

    /**
     * Get the Event generator which could be used to add properties which
     * could be used by rules for event selection.
     * 
     * @return the attached Event Generator instance.
     */
    public EventGenerator getEventGenerator() {
        return eventGenerator;
    }

    /**
     * Generates an event based on request object and the channel that originated
     * the request. If no valid event definitions are located for the channel and
     * request then an exception is thrown
     * 
     * @param channelName
     *            The channel / source from which the request was received
     * @param request
     *            Request object which could be used for event matching
     *            and attribute selection
     * @param source
     *            A component which is originating the event
     * @return an Event that represents the state change
     * @throws EventGenerationException
     *             if no event could be generated either because of
     *             event matching criterias or some other issue
     */
    public Event createEvent(String channelName, Serializable request, Object source) throws EventGenerationException {
        // Returns an ErrorEvent rather than throwing when the channel rule named an error process.
        return eventGenerator.generateEvent(channelName, request, source);
    }

}
