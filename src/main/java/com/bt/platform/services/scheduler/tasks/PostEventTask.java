/*
 * Posts an event to the process execution engine from a scheduled task. If the context already
 * holds an Event under PARAM_EVENT, that event is run as it is. Otherwise an event is generated
 * from the request data and channel parameters, with the task context registered as a selection
 * criterion and this class name as the source. Errors are logged and not rethrown, so a failure
 * here never reaches the scheduler as TaskExecutionException.
 */
package com.bt.platform.services.scheduler.tasks;

import com.bt.platform.services.process.event.Event;
import com.bt.platform.services.process.event.EventFactory;
import com.bt.platform.services.process.event.EventGenerator;
import com.bt.platform.services.process.impl.ProcessExecutionEngine;
import com.bt.platform.services.scheduler.Task;
import com.bt.platform.services.scheduler.TaskContext;
import com.bt.platform.services.scheduler.TaskExecutionException;
import com.bt.platform.utils.logger.Logger;

/**
 * Posts an event to an internal channel.
 */
public final class PostEventTask implements Task
{
    public static final String PARAM_EVENT = "Event";
    public static final String PARAM_REQUEST = "RequestData";
    public static final String PARAM_CHANNEL_NAME = "channel";
    private static final Logger logger = Logger.getLogger(PostEventTask.class);


    public void execute(TaskContext taskContext) throws TaskExecutionException {
        try {
            // posts an application event; this should be mapped to an internal channel.
            Event event = null;
            // A value under this key that is not an Event fails the cast, and the catch below logs
            // that ClassCastException.
            event = (Event)taskContext.getParameter(PARAM_EVENT);
            if(event== null){
                Object request = taskContext.getParameter(PARAM_REQUEST);
                // if a channel name is not provided, post it on the default internal channel.
                String channel = (String) taskContext.getParameter(PARAM_CHANNEL_NAME);
                // A null or empty channel falls back to "DefaultInternalChannel"; a channel made
                // only of spaces is kept as given.
                if(channel== null || channel.equals("")){
                    channel = "DefaultInternalChannel";
                }
                // This generator comes from EventFactory, not from the CapabilityManager used by
                // ExecuteProcessTask.
                EventGenerator eg = EventFactory.getInstance().getEventGenerator();
                eg.addEventSelectionCriteria("TaskContext", taskContext);
                event =  eg.generateEvent(channel, request, PostEventTask.class.getName());
            }
            ProcessExecutionEngine.getInstance().run(event);
        } catch (Exception e) {
            logger.error("Exception in executing scheduled task for posting event",e);
        }
    }
}
