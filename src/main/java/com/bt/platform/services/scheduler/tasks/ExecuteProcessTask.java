/*
 * Runs a scheduled process. execute reads a source object and a channel name from the task
 * context, asks the capability manager's event generator for an event on that channel, and hands
 * the event to the process execution engine. Any failure while generating or running the event is
 * logged and rethrown as TaskExecutionException.
 */
package com.bt.platform.services.scheduler.tasks;

import com.bt.platform.services.capability.CapabilityManager;
import com.bt.platform.services.process.event.Event;
import com.bt.platform.services.process.event.EventGenerator;
import com.bt.platform.services.process.impl.ProcessExecutionEngine;
import com.bt.platform.services.scheduler.Task;
import com.bt.platform.services.scheduler.TaskContext;
import com.bt.platform.services.scheduler.TaskExecutionException;
import com.bt.platform.utils.logger.Logger;

public class ExecuteProcessTask implements Task
{
    public static final String TASK_SOURCE = "_TaskSource";
    public static final String TASK_CHANNEL = "_TaskChannel";
    private static final Logger logger = Logger.getLogger(ExecuteProcessTask.class);

    public void execute(TaskContext context) throws TaskExecutionException
    {
        EventGenerator eventGenerator = CapabilityManager.getInstance().getEventGenerator();
        Object source = context.getParameter(TASK_SOURCE);
        String channelName = (String) context.getParameter(TASK_CHANNEL);
        // The whole task context is sent as the event's request data, so the process can read
        // every other task parameter from it.
        Object request = context;
        try {
            Event event = eventGenerator.generateEvent(channelName, request, source);
            ProcessExecutionEngine.getInstance().run(event);
        } catch (Exception e) {
            logger.error("Exception in executing scheduled process", e);
            throw new TaskExecutionException("Exception in executing scheduled process", e);
        }
    }
}
