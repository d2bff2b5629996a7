package com.bt.platform.services.scheduler;

/**
 * A unit of work run by the scheduler. The scheduler creates a new instance by class name for
 * each run, so implementations need a public no-arg constructor.
 */
public interface Task {
    /**
     * Runs the task.
     * 
     * @param context The parameters the task was scheduled with.
     * @throws TaskExecutionException
     */
    void execute(TaskContext context) throws TaskExecutionException;
}
