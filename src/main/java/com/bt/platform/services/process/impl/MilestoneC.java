package com.bt.platform.services.process.impl;

import com.bt.platform.services.process.Milestone;
import com.bt.platform.services.process.ProcessExecutionContext;
import com.bt.platform.services.process.ProcessExecutionException;
import com.bt.platform.services.process.config.DynamicMilestoneDefinitionC;
import com.bt.platform.services.process.config.JeopardyDefinitionC;
import com.bt.platform.services.process.config.MilestoneDefinitionC;
import com.bt.platform.services.process.config.ProcessDefinition;
import com.bt.platform.services.process.config.TimeoutDefinition;
import com.bt.platform.services.process.event.Event;
import com.bt.platform.services.process.event.MilestoneMissedEvent;
import com.bt.platform.services.process.event.milestone.ResumeMilestoneClockEvent;
import com.bt.platform.services.process.event.milestone.SuspendMilestoneClockEvent;
import com.bt.platform.services.rules.Condition;
import com.bt.platform.services.rules.RuleExecutionContext;
import com.bt.platform.services.rules.expression.ExpressionEvaluator;
import com.bt.platform.services.scheduler.InvalidRecurrenceException;
import com.bt.platform.services.scheduler.SchedulerService;
import com.bt.platform.services.scheduler.SchedulerServiceFactory;
import com.bt.platform.services.scheduler.Task;
import com.bt.platform.services.scheduler.TaskContext;
import com.bt.platform.services.scheduler.TaskExecutionException;
import com.bt.platform.services.scheduler.calendar.Calendar.Range;
import com.bt.platform.services.scheduler.config.TaskConfig;
import com.bt.platform.services.scheduler.recurrence.SimpleRecurrence;
import com.bt.platform.utils.datetime.TimeInterval;
import com.bt.platform.utils.logger.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Every method reaches the current process and its attributes through
 * ProcessExecutionContextC.current(), so calls must happen where a process execution context is
 * set. The instance itself carries only the timing fields, while the monitored milestone map is
 * shared through the context.
 */
public class MilestoneC implements Milestone {
    private static Logger logger = Logger.getLogger(MilestoneC.class.getName()); 
    
    /**
     * Context attribute and model-entry key for a state milestone's monitored map. set() picks
     * this key or the process one, so process milestones and state milestones keep separate maps.
     */
    private static final String STATE_MONITORED_MILESTONES_KEY = "_StateMilestones";
    private static final String PROCESS_MONITORED_MILETSONES_KEY = "_ProcessMilestones";
    /**
     * Key for a long running process's relative start time. setMilestoneRelativeStartDate writes
     * it as a model entry, and getMilestoneRelativeStartDate reads it back as a context attribute.
     */
    private static final String MILESTONE_RELATIVE_START_DATE = "_MilestoneRelativeStartDate";

    /**
     * Key for the process SLA name. setProcessSLAName writes it to the context and, for long
     * running processes, also to the model entries.
     */
    private static final String PROCESS_SLA_NAME = "_ProcessSLAName";

    /**
     * Prefix for context attributes holding a DynamicMilestoneDefinitionC. The full key is this
     * prefix followed by the milestone name, and every lookup in this class builds it that way
     * from the definition's name.
     */
    public static final String DYNAMIC_MILESTONE_PREFIX_KEY = "_Dynamic-";
    
    private String name;
    /**
     * Start of the current measurement. Each startClock call overwrites it, and it is the lower
     * bound both for the raw duration and for the calendar exclusion in computeMilestoneDuration.
     */
    private Calendar startDate;
    /**
     * Relative start in epoch milliseconds. Any value not above zero counts as unknown, which
     * makes getMilestoneRelativeStartDate consult the context.
     */
    private long relativeStartDate = -1;
    private Calendar endDate;
    /**
     * Set by suspendClock and cleared by resumeClock and release; reset() leaves it alone.
     */
    private boolean isSuspended;
    /**
     * Elapsed time from startDate to endDate, set by the stop and restart methods. It is null
     * before then and after reset().
     */
    private TimeInterval duration;
    /**
     * Net measured duration from the last computeMilestoneDuration call, or -1 when no monitored
     * value was found.
     */
    private long milestoneDuration = -1;
    /**
     * Definitions this milestone covers. When null, the clock methods skip all per-definition work
     * and only update dates, flags and totals.
     */
    private List<MilestoneDefinitionC> milestoneDefinitions;
    /**
     * Raw suspended time summed by addSuspendDuration. Unlike the per-value suspendDuration in
     * MilestoneValue, holiday calendars do not reduce it.
     */
    private long suspendDuration;
    /**
     * Stored timeout minus the net duration at the last computation. It is positive when the
     * milestone finished inside its timeout and negative when it overran.
     */
    private long milestoneMissedDuration;
    private boolean isProcessMilestone;
    /**
     * Context attribute key of this milestone's monitored map, fixed by set() and cleared by
     * release().
     */
    private String milestoneKey;
    
    /**
     * Leaves every field at its declared default, so the instance can be filled later with set()
     * and emptied again with release().
     */
    MilestoneC() {
    }
    
    public MilestoneC(String name) {
        this(name, false);
    }

    public MilestoneC(String name, boolean isProcessMilestone) {
        this(name, null, isProcessMilestone);
    }
    
    public MilestoneC(String name, List<MilestoneDefinitionC> milestoneDefs) {
        this(name, milestoneDefs, false);
    }
    
    public MilestoneC(String name, List<MilestoneDefinitionC> milestoneDefs, boolean isProcessMilestone) {
        set(name, milestoneDefs, isProcessMilestone);
    }
    
    /**
     * Sets identity and definitions without touching the context. milestoneKey must be set here
     * before any clock method runs, because they all reach the monitored map through it.
     */
    void set(String name, List<MilestoneDefinitionC> milestoneDefs, boolean isProcessMilestone) {
        this.name = name;
        this.milestoneDefinitions = milestoneDefs;
        this.isProcessMilestone = isProcessMilestone;

        if (isProcessMilestone) {
            this.milestoneKey = PROCESS_MONITORED_MILETSONES_KEY;
        } else {
            this.milestoneKey = STATE_MONITORED_MILESTONES_KEY;
        }
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public Calendar getStartDate() {
        return this.startDate;
    }
    
    /**
     * A positive cached value is returned at once. Otherwise, for a long running process, the
     * value is read from the context as a string, parsed and cached; if it is absent, startDate's
     * millis are used, which needs startClock or setStartTime to have run first. For a process
     * that is not long running, the non-positive field is returned unchanged, -1 by default.
     */
    public long getMilestoneRelativeStartDate() {
        // In-memory existed - fast
        if (this.relativeStartDate > 0) {
            return this.relativeStartDate;
        }
        
        ProcessExecutionContext ctx = ProcessExecutionContextC.current();
        com.bt.platform.services.process.Process currentProcess = ctx.getCurrentProcess();
        ProcessDefinition processDef = currentProcess.getProcessDefinition();
        boolean isLongRunning = processDef.getLifeCycleDefinition().isLongRunning();
        
        if (isLongRunning) {
            String relativeStartDateStr = (String) ctx.getAttribute(MILESTONE_RELATIVE_START_DATE);
            if (relativeStartDateStr != null) {
                this.relativeStartDate = Long.parseLong(relativeStartDateStr);
                return this.relativeStartDate;
            }
            
            // Long running but relativeStartDate was not set yet
            this.relativeStartDate = this.startDate.getTimeInMillis();
        }
        
        return this.relativeStartDate;
    }

    public void setMilestoneRelativeStartDate() {
        setMilestoneRelativeStartDate(-1);
    }
    
    /**
     * Only the process milestone may hold the relative start, and any negative startTime means
     * now. The value is cached in the field and, for long running processes, also put into the
     * model entries under the key that getMilestoneRelativeStartDate reads.
     */
    public void setMilestoneRelativeStartDate(long startTime) {
        /**
         *  Setting Milestone relative start date only be allowed at process milestone.
         */
        
        if (this.isProcessMilestone == false) {
            throw new IllegalArgumentException("Can not set milestone relative start date on " +
                                               "state milestone. It has to be process milestone");
        }
        
        ProcessExecutionContext ctx = ProcessExecutionContextC.current();
        com.bt.platform.services.process.Process currentProcess = ctx.getCurrentProcess();
        ProcessDefinition processDef = currentProcess.getProcessDefinition();
        boolean isLongRunning = processDef.getLifeCycleDefinition().isLongRunning();
        
        if (startTime < 0) {
            startTime = new Date().getTime();
        }
        
        this.relativeStartDate = startTime;
        if (isLongRunning) {
            getModelEntries(ctx).put(MILESTONE_RELATIVE_START_DATE, this.relativeStartDate);
        }
    }

    /**
     * Static because the SLA name belongs to the process context rather than to one milestone. The
     * context attribute is always set; the model entry is written only for long running processes.
     */
    public static void setProcessSLAName(String processSLAName) {
        ProcessExecutionContext ctx = ProcessExecutionContextC.current();
        com.bt.platform.services.process.Process currentProcess = ctx.getCurrentProcess();
        ProcessDefinition processDef = currentProcess.getProcessDefinition();
        boolean isLongRunning = processDef.getLifeCycleDefinition().isLongRunning();
        
        ctx.addAttribute(PROCESS_SLA_NAME, processSLAName);
        if (isLongRunning) {
            getModelEntries(ctx).put(PROCESS_SLA_NAME, processSLAName);
        }        
    }

    @Override
    public Calendar getEndDate() {
        return this.endDate;
    }

    /**
     * Throws until a stop or restart method has set the duration, so callers must not read it
     * while the clock has only been started.
     */
    @Override
    public TimeInterval getDuration() {
        if (this.duration == null) {
            throw new IllegalStateException("Milestone measurement has not started");
        }
        return this.duration;
    }
    
    @Override
    public long getMilestoneDuration() {
        return this.milestoneDuration;
    }
    
    @Override
    public long getMilestoneMissedDuration() {
        return this.milestoneMissedDuration;
    }
    
    public void setMilestoneDuration(long milestoneDuration) {
        this.milestoneDuration = milestoneDuration;
    }

    public void setStartTime(Calendar startDate) {
        this.startDate = startDate;
    }
    
    @Override
    public void startClock() {
        startClock(Calendar.getInstance());
    }
    
    /**
     * Records the start time, then schedules tasks and registers a MilestoneValue for every
     * definition whose condition holds now. The map is stored once after the loop, so a long
     * running process persists all of the new entries together.
     */
    @Override
    public void startClock(Calendar time) {
        // Set the start date
        this.startDate = time;
        
        List<MilestoneDefinitionC> validMilestoneDefs = getValidMilestoneDefinitions();
        if (validMilestoneDefs != null) {
            com.bt.platform.services.process.Process currentProcess = getCurrentProcess();

            for (int i = 0; i < validMilestoneDefs.size(); i++) {
                MilestoneDefinitionC milestoneDef = validMilestoneDefs.get(i);
                monitorMilestone(currentProcess, milestoneDef);
            }

            storeMonitoredMilestones(currentProcess);
        }
    }
    
    @Override
    public void startClock(String milestoneName) {
        startClock(milestoneName, Calendar.getInstance());
    }
    
    /**
     * Same as startClock(Calendar) but limited to the first valid definition with the given name.
     * If the name is unknown or its condition fails, nothing is scheduled, yet the start date is
     * still overwritten and the map is still stored.
     */
    @Override
    public void startClock(String milestoneName, Calendar fromDate) {
        // Set the start date
        this.startDate = fromDate;

        // Create timeout event for the state timeout definition,if any
        List<MilestoneDefinitionC> validMilestoneDefs = getValidMilestoneDefinitions();
        if (validMilestoneDefs != null) {
            com.bt.platform.services.process.Process currentProcess = getCurrentProcess();

            for (int i = 0; i < validMilestoneDefs.size(); i++) {
                MilestoneDefinitionC milestoneDef = validMilestoneDefs.get(i);
                if (milestoneDef.getMilestoneName().equals(milestoneName)) {
                    monitorMilestone(currentProcess, milestoneDef);
                    break;
                }
            }

            storeMonitoredMilestones(currentProcess);
        }
    }

    /**
     * Stops every monitored milestone. The end date and raw duration come first because
     * computeMilestoneDuration reads them. Tasks are then cancelled and the net duration computed
     * while the map still holds the values, and only after that is the map cleared and stored.
     */
    @Override
    public void stopClock() {
        this.endDate = Calendar.getInstance();
        this.duration = new TimeInterval(this.startDate, this.endDate);
        
        if (this.milestoneDefinitions != null) {
            com.bt.platform.services.process.Process currentProcess = getCurrentProcess();
            Map<String, MilestoneValue> monitoredMilestones = getMonitoredMilestones(ProcessExecutionContextC.current());

            for (int i = 0; i < this.milestoneDefinitions.size(); i++) {
                MilestoneDefinitionC milestoneDef = this.milestoneDefinitions.get(i);
                MilestoneValue val = monitoredMilestones != null ? monitoredMilestones.get(milestoneDef.getMilestoneName()) : null;

                // Stop the task
                if (val != null && val.timeout > 0 && milestoneDef.getMilestoneMissedEventName() != null) {
                    cancelMilestone(currentProcess, milestoneDef, val);
                }
            }
            
            // Called once for all definitions. A process milestone uses its first monitored value;
            // a state milestone uses the definition matched by the current event or state.
            computeMilestoneDuration(currentProcess);

            if (monitoredMilestones != null) {
                // Storing an empty map writes a null model entry for long running processes.
                monitoredMilestones.clear();
                storeMonitoredMilestones(currentProcess);
            }
        }
    }
    
    /**
     * Stops only the named milestone; other monitored entries keep running and stay in the stored
     * map. If no definition has that name, only the end date and duration change.
     */
    @Override
    public void stopClock(String milestoneName) {
        this.endDate = Calendar.getInstance();
        this.duration = new TimeInterval(this.startDate, this.endDate);
        
        if (this.milestoneDefinitions != null) {
            com.bt.platform.services.process.Process currentProcess = getCurrentProcess();
            Map<String, MilestoneValue> monitoredMilestones = getMonitoredMilestones(ProcessExecutionContextC.current());

            for (int i = 0; i < this.milestoneDefinitions.size(); i++) {
                MilestoneDefinitionC milestoneDef = this.milestoneDefinitions.get(i);
                if (milestoneDef.getMilestoneName().equals(milestoneName)) {
                    MilestoneValue val = monitoredMilestones != null ? monitoredMilestones.get(milestoneDef.getMilestoneName()) : null;
                    
                    // Stop the task
                    if (val != null && val.timeout > 0 && milestoneDef.getMilestoneMissedEventName() != null) {
                        cancelMilestone(currentProcess, milestoneDef, val);
                    }

                    // Computed before the entry is removed, because computeMilestoneDuration looks
                    // the value up in the map.
                    computeMilestoneDuration(currentProcess);

                    if (monitoredMilestones != null) {
                        monitoredMilestones.remove(milestoneName);
                        storeMonitoredMilestones(currentProcess);
                    }
                    break;
                }
            }
        }
    }
    
    /**
     * Handles an incoming event, acting only on the first definition that matches. If its event
     * name equals the event or the current state name, the milestone is cancelled, measured and
     * removed. If instead the event is the definition's missed event, the task has already fired,
     * so the milestone is measured and removed without cancelling. After either case, the first
     * valid definition the event restarts is monitored again and the map is stored.
     */
    @Override
    public void restartClockForEvent(String eventName) {
        this.endDate = Calendar.getInstance();
        this.duration = new TimeInterval(this.startDate, this.endDate);
        boolean startClock = false;
        
        if (this.milestoneDefinitions != null) {
            com.bt.platform.services.process.Process currentProcess = getCurrentProcess();
            Map<String, MilestoneValue> monitoredMilestones = getMonitoredMilestones(ProcessExecutionContextC.current());
            // The current state name is compared against definition event names too, so a
            // definition can be keyed by a state as well as by an event.
            String currentStateName = currentProcess.getCurrentState().getName();

            for (int i = 0; i < this.milestoneDefinitions.size(); i++) {
                MilestoneDefinitionC milestoneDef = this.milestoneDefinitions.get(i);
                if (milestoneDef.getEventName().equals(eventName) ||
                    milestoneDef.getEventName().equals(currentStateName)) {
                    startClock = true;

                    MilestoneValue val = monitoredMilestones != null ? monitoredMilestones.get(milestoneDef.getMilestoneName()) : null;
                    
                    // Stop the task
                    if (val != null && val.timeout > 0 && milestoneDef.getMilestoneMissedEventName() != null) {
                        cancelMilestone(currentProcess, milestoneDef, val);
                    }
                    
                    computeMilestoneDuration(currentProcess);
                    
                    if (monitoredMilestones != null) {
                        // Removed but not stored yet. Either match sets startClock, so the store
                        // after the restart loop always follows.
                        monitoredMilestones.remove(milestoneDef.getMilestoneName());
                    }
                    break;
                }
                
                /* There may be cases when milestone missed event may get missed. In such
                 * cases, we need to handle that. If the milestone missed event is received,
                 * then we remove the milestone even if it has not been stopped.
                */
                
                else if (eventName.equals(milestoneDef.getMilestoneMissedEventName())) {
                    startClock = true;
                    computeMilestoneDuration(currentProcess);

                    if (monitoredMilestones != null) {
                        monitoredMilestones.remove(milestoneDef.getMilestoneName());
                    }
                    break;
                }
            }
            
            if (startClock) {
                // Create timeout event for the state timeout definition
                List<MilestoneDefinitionC> validMilestoneDefs = getValidMilestoneDefinitions();
                if (validMilestoneDefs != null) {
                    for (int i = 0; i < validMilestoneDefs.size(); i++) {
                        MilestoneDefinitionC milestoneDef = validMilestoneDefs.get(i);
                        
                        /* There may be cases when milestone missed event may get missed. In such
                         * cases, we need to handle that. If the milestone missed event is received,
                         * then we have to start the milestone on it's restart */
                        
                        if (eventName.equals(milestoneDef.getMilestoneMissedEventName()) ||
                                (milestoneDef.isRestartClock() &&
                                (milestoneDef.getEventName().equals(eventName) ||
                                 milestoneDef.getEventName().equals(currentStateName)))) {
                            // Check for dynamically defined milestone and see if restartClock has been
                            // overidden
                            DynamicMilestoneDefinitionC dynaMilestoneDef = 
                                    (DynamicMilestoneDefinitionC)ProcessExecutionContextC.current().
                                          getAttribute(DYNAMIC_MILESTONE_PREFIX_KEY + milestoneDef.getMilestoneName());
                            
                            // A dynamic definition can veto the restart even when the static
                            // definition allows it; one that never set restartClock (as an SLA's) does not.
                            if (dynaMilestoneDef != null && Boolean.FALSE.equals(dynaMilestoneDef.isRestartClock())) {
                                break;
                            }
                            
                            // Puts a new MilestoneValue in place of the removed one, with its
                            // timeout counted from now.
                            monitorMilestone(currentProcess, milestoneDef);
                            break;
                        }
                    }
                }

                storeMonitoredMilestones(currentProcess);
            }
        }
    }

    /**
     * Moves a dynamically defined milestone on to its next sub state. It takes the first monitored
     * value whose recorded sub state name occurs inside newSubState and whose dynamic definition
     * has a sub definition for that name, then cancels its tasks, removes it and computes its
     * duration. Afterwards it monitors the next sub state if there is one, or the whole milestone
     * when the dynamic definition reports isDefined.
     */
    @Override
    public void restartClockForSubState(String oldSubState, String newSubState) {
        this.endDate = Calendar.getInstance();
        this.duration = new TimeInterval(this.startDate, this.endDate);
        
        if (this.milestoneDefinitions != null) {
            com.bt.platform.services.process.Process process = getCurrentProcess();
            Map<String, MilestoneValue> monitoredMilestones = getMonitoredMilestones(ProcessExecutionContextC.current());
            boolean milestoneTaskCancelled = false;
            MilestoneDefinitionC milestoneDef = null;

            for (int i = 0; i < this.milestoneDefinitions.size(); i++) {
                milestoneDef = this.milestoneDefinitions.get(i);
                String milestoneName = milestoneDef.getMilestoneName();
                MilestoneValue val = monitoredMilestones != null ? monitoredMilestones.get(milestoneName) : null;

                if (val != null) {
                    String subStateName = val.subStateName;

                    // A plain substring test, so a recorded sub state "Wait" also matches a new
                    // sub state "Waiting".
                    if (subStateName != null && newSubState != null && newSubState.contains(subStateName)) {
                        DynamicMilestoneDefinitionC dynaMilestoneDef = 
                                (DynamicMilestoneDefinitionC)ProcessExecutionContextC.current().
                                                getAttribute(DYNAMIC_MILESTONE_PREFIX_KEY + milestoneName);
                        
                        if (dynaMilestoneDef != null) {
                            DynamicMilestoneDefinitionC subMilestoneDef = dynaMilestoneDef.getSubMilestoneDefinition(subStateName);

                            if (subMilestoneDef != null) {
                                // Stop the original milestone task
                                cancelMilestone(process, milestoneDef, val);
                                monitoredMilestones.remove(milestoneName);
                                
                                // Measures the duration for the definition found here, not for one
                                // matched by the current event as
                                // computeMilestoneDuration(Process) would.
                                long durationInMillis = getRelativeDuration(process, milestoneDef);
                                
                                // Compute the duration
                                computeMilestoneDuration(process, val, durationInMillis);

                                milestoneTaskCancelled = true;
                                break;
                            }
                        }
                    }
                }
            }

            if (milestoneTaskCancelled) {
                // milestoneDef still holds the definition at which the loop broke, since the loop
                // breaks only after a cancellation.
                String milestoneName = milestoneDef.getMilestoneName();
                DynamicMilestoneDefinitionC dynaMilestoneDef = 
                        (DynamicMilestoneDefinitionC)ProcessExecutionContextC.current().
                                        getAttribute(DYNAMIC_MILESTONE_PREFIX_KEY + milestoneName);
                
                if (dynaMilestoneDef != null) {
                    String nextSubState = dynaMilestoneDef.getNextSubState(newSubState);

                    if (nextSubState != null) {
                        // checkSubState true makes monitorMilestone narrow the dynamic definition
                        // to nextSubState's sub definition, so the new task takes that sub state's
                        // timeout and event-name suffix.
                        monitorMilestone(process, milestoneDef, nextSubState, true);
                    } else if (dynaMilestoneDef.isDefined()) {
                        // No further sub state: monitor the milestone itself without sub state lookup
                        monitorMilestone(process, milestoneDef, null, false);
                    }
                }

                // Stored only after a cancellation. With no match, the map and the scheduler are
                // untouched; only the end date and duration set above change.
                storeMonitoredMilestones(process);
            }
        }
    }
    
    /**
     * Re-arms every milestone from scratch. All cancellable tasks are cancelled and the map is
     * cleared. Then every definition whose condition now holds is monitored again, with its
     * timeout counted from now. No duration is computed and the start date is kept.
     */
    public void updateClock() {
        if (this.milestoneDefinitions != null) {
            com.bt.platform.services.process.Process currentProcess = getCurrentProcess();
            Map<String, MilestoneValue> monitoredMilestones = getMonitoredMilestones(ProcessExecutionContextC.current());
            
            // Cancel all running milestones task
            for (int i = 0; i < this.milestoneDefinitions.size(); i++) {
                MilestoneDefinitionC milestoneDef = this.milestoneDefinitions.get(i);
                MilestoneValue val = monitoredMilestones != null ? monitoredMilestones.get(milestoneDef.getMilestoneName()) : null;

                // Stop the task
                if (val != null && val.timeout > 0 && milestoneDef.getMilestoneMissedEventName() != null) {
                    cancelMilestone(currentProcess, milestoneDef, val);
                }
            }
            
            // Clearing before re-monitoring drops entries whose definition no longer passes its
            // condition, so they are not carried over.
            if (monitoredMilestones != null) {
                monitoredMilestones.clear();
            }
            
            // Start any new milestones
            List<MilestoneDefinitionC> validMilestoneDefs = getValidMilestoneDefinitions();
            if (validMilestoneDefs != null) {
                for (int i = 0; i < validMilestoneDefs.size(); i++) {
                    MilestoneDefinitionC milestoneDef = validMilestoneDefs.get(i);

                    monitorMilestone(currentProcess, milestoneDef);
                }
            }
            
            storeMonitoredMilestones(currentProcess);
        }
    }

    
    /**
     * Cancels and removes the named milestone, then monitors it again only if its condition still
     * holds. If no definition has that name, nothing is stored. If the condition fails, the
     * milestone stays unmonitored but the shrunk map is still stored.
     */
    public void updateClock(String milestoneName) {
        if (this.milestoneDefinitions != null) {
            com.bt.platform.services.process.Process currentProcess = getCurrentProcess();
            Map<String, MilestoneValue> monitoredMilestones = getMonitoredMilestones(ProcessExecutionContextC.current());
            boolean restartClock = false;
            MilestoneDefinitionC milestoneDef = null;
            
            // Cancel milestone task
            for (int i = 0; i < this.milestoneDefinitions.size(); i++) {
                milestoneDef = this.milestoneDefinitions.get(i);
                MilestoneValue val = monitoredMilestones != null ? monitoredMilestones.get(milestoneDef.getMilestoneName()) : null;
                
                if (milestoneDef.getMilestoneName().equals(milestoneName)) {
                    restartClock = true;
                    // Stop the task
                    if (val != null && val.timeout > 0 && milestoneDef.getMilestoneMissedEventName() != null) {
                        cancelMilestone(currentProcess, milestoneDef, val);
                    }
                    
                    if (monitoredMilestones != null) {
                        monitoredMilestones.remove(milestoneName);
                    }
                    break;
                }
            }
            
            // Start a new specified milestone - may or may not have been cancelled
            if (restartClock) {
                List<MilestoneDefinitionC> validMilestoneDefs = getValidMilestoneDefinitions();
                if (validMilestoneDefs != null) {
                    for (int i = 0; i < validMilestoneDefs.size(); i++) {
                        milestoneDef = validMilestoneDefs.get(i);
                        
                        if (milestoneDef.getMilestoneName().equals(milestoneName)) {
                            monitorMilestone(currentProcess, milestoneDef);
                            break;
                        }
                    }
                }
                
                storeMonitoredMilestones(currentProcess);
            }
        }
    }

    @Override
    public void suspendClock() {
        // -1 means no resume task is scheduled; the clock stays suspended until resumeClock is
        // called.
        suspendClock(-1);
    }
    
    @Override
    public void suspendClock(long suspendDuration) {
        suspendClock(suspendDuration, true);
    }
    
    /**
     * A positive suspendDuration also schedules a ResumeTask that posts a resume event after that
     * time, stretched over holidays when excludeHolidays is set. Each monitored milestone with a
     * positive timeout and a missed event has its tasks suspended. The map itself does not change,
     * so nothing is stored.
     */
    @Override
    public void suspendClock(long suspendDuration, boolean excludeHolidays) {
        if (suspendDuration > 0) {
            scheduleResumeTask(suspendDuration, excludeHolidays);
        }

        this.isSuspended = true;
        if (this.milestoneDefinitions != null) {
            com.bt.platform.services.process.Process currentProcess = getCurrentProcess();
            MilestoneDefinitionC milestoneDef = null;
            Map<String, MilestoneValue> monitoredMilestones = getMonitoredMilestones(ProcessExecutionContextC.current());
            
            for (int i = 0; i < this.milestoneDefinitions.size(); i++) {
                milestoneDef = this.milestoneDefinitions.get(i);
                MilestoneValue val = monitoredMilestones != null ? monitoredMilestones.get(milestoneDef.getMilestoneName()) : null;
                if (val != null && val.timeout > 0 && milestoneDef.getMilestoneMissedEventName() != null) {
                    suspendMilestone(currentProcess, milestoneDef, val);
                }
            }
        }
    }

    @Override
    public void resumeClock(long suspendTime, long suspendDuration) {
        // Both holiday exclusions default to true.
        resumeClock(suspendTime, suspendDuration, true, true);
    }
    
    @Override
    public void resumeClock(long suspendTime, long suspendDuration, boolean excludeHolidaysInResumeTime) {
        resumeClock(suspendTime, suspendDuration, true, excludeHolidaysInResumeTime);
    }

    /**
     * Resumes every monitored value. resumeMilestone returns the suspended time minus the holiday
     * time inside the suspension window; that figure is added to the value's own suspendDuration,
     * which is later subtracted from its measured duration and added to relative timeouts. The
     * instance-level total gets the raw figure instead. Values are stored afterwards, so long
     * running processes keep the new totals.
     */
    @Override
    public void resumeClock(long suspendTime, long suspendDuration, boolean excludeHolidaysInSuspendDuration,
                            boolean excludeHolidaysInResumeTime) {
        // Cleared even when there are no definitions.
        this.isSuspended = false;

        if (this.milestoneDefinitions != null) {
            com.bt.platform.services.process.Process currentProcess = getCurrentProcess();
            MilestoneDefinitionC milestoneDef = null;
            Map<String, MilestoneValue> monitoredMilestones = getMonitoredMilestones(ProcessExecutionContextC.current());
            
            for (int i = 0; i < this.milestoneDefinitions.size(); i++) {
                milestoneDef = this.milestoneDefinitions.get(i);
                MilestoneValue val = monitoredMilestones != null ? monitoredMilestones.get(milestoneDef.getMilestoneName()) : null;
                
                // Unlike the suspend path, values with a non-positive timeout still accumulate
                // suspended time; resumeMilestone skips the scheduler for them.
                if (val != null) {
                    long effectiveSuspendDuration =
                        resumeMilestone(currentProcess, milestoneDef, val, suspendTime, suspendDuration,
                                        excludeHolidaysInSuspendDuration, excludeHolidaysInResumeTime);
                    val.suspendDuration = val.suspendDuration + effectiveSuspendDuration;
                }
            }

            storeMonitoredMilestones(currentProcess);
        }

        addSuspendDuration(suspendDuration);
    }

    /**
     * Clears only the dates and duration. Definitions, suspended time and the monitored map stay,
     * and getDuration throws until the clock is stopped again.
     */
    @Override
    public void reset() {
        this.startDate = null;
        this.endDate = null;
        this.duration = null;
    }

    @Override
    public boolean isSuspended() {
        return this.isSuspended;
    }
    
    /**
     * Accumulates raw suspended time; resumeClock calls this with the unadjusted duration.
     */
    @Override
    public void addSuspendDuration(long suspendDuration) {
        this.suspendDuration += suspendDuration;
    }

    /**
     * Overwrites the raw total instead of adding to it.
     */
    public void setSuspendDuration(long suspendDuration) {
        this.suspendDuration = suspendDuration;
    }
    
    @Override
    public long getSuspendDuration() {
        return this.suspendDuration;
    }
    
    /**
     * Returns the first monitored value's calendar-adjusted suspended time, which monitorMilestone
     * adds to relative timeouts. With no entries it falls back to the raw instance total. The
     * LinkedHashMap keeps insertion order, so "first" is the earliest entry still present.
     */
    public long getEffectiveSuspendDuration() {
        Map<String, MilestoneValue> monitoredMilestones = getMonitoredMilestones(ProcessExecutionContextC.current());

        if (monitoredMilestones != null && monitoredMilestones.size() > 0) {
            MilestoneValue val = monitoredMilestones.values().iterator().next();
            return val.getSuspendDuration();
        }

        return this.suspendDuration;
    }
    
    /**
     * Returns null when no map exists yet or nothing is monitored under that name.
     */
    public MilestoneValue getMonitoredMilestone(String milestoneName) {
        Map<String, MilestoneValue> monitoredMilestones = getMonitoredMilestones(ProcessExecutionContextC.current());
        
        return monitoredMilestones != null ? monitoredMilestones.get(milestoneName) : null;
    }

    // ***************************** Private methods *****************************
    
    private Map<String, MilestoneValue> getMonitoredMilestones(ProcessExecutionContext ctx) {
        // Casts whatever is stored under milestoneKey. After a reload from the string form,
        // loadMonitoredMilestones must have turned the attribute into a map before this is used.
        return (Map<String, MilestoneValue>)ctx.getAttribute(this.milestoneKey);
    }
    
    /**
     * Turns the persisted string back into the map. Entries are split on ';' and each is parsed by
     * MilestoneValue(String); for example "M1,,3600000,0," becomes a value named M1 with no sub
     * state, a 3600000 ms timeout, no suspension and no calendar. The new map replaces the string
     * under the same attribute key, and an attribute that is already a map is left alone.
     */
    void loadMonitoredMilestones(com.bt.platform.services.process.Process process) {
        Object val = ProcessExecutionContextC.current().getAttribute(this.milestoneKey);
        if (val != null && val instanceof String) {
            String monitoredMilestoneVals = (String)val;
            // A LinkedHashMap keeps the persisted order, which matters wherever the first entry is
            // used.
            Map<String, MilestoneValue> monitoredMilestones = new LinkedHashMap<String, MilestoneValue>(4);
            String[] monitoredMilestoneVal = monitoredMilestoneVals.split(";");
            for (int i = 0; i < monitoredMilestoneVal.length; i++) {
                MilestoneValue milestoneVal = new MilestoneValue(monitoredMilestoneVal[i]);
                monitoredMilestones.put(milestoneVal.getMilestoneName(), milestoneVal);
            }
            ProcessExecutionContextC.current().addAttribute(this.milestoneKey, monitoredMilestones);
        }
    }
    
    /**
     * Persists only for long running processes. Values are serialised with MilestoneValue.toString
     * and joined with ';', the reverse of loadMonitoredMilestones, then put into the model entries
     * under milestoneKey; an empty or absent map writes null there. It has to follow every change
     * to the map that should survive, which is why the clock methods call it after their loops.
     */
    private void storeMonitoredMilestones(com.bt.platform.services.process.Process process) {
        ProcessDefinition processDef = process.getProcessDefinition();
        boolean isLongRunning = processDef.getLifeCycleDefinition().isLongRunning();
        
        if (isLongRunning) {
            Map<String, MilestoneValue> monitoredMilestones = getMonitoredMilestones(ProcessExecutionContextC.current());
            
            if (monitoredMilestones != null && monitoredMilestones.size() > 0) {
                StringBuilder sb = new StringBuilder();
                Iterator<Entry<String, MilestoneValue>> iter = monitoredMilestones.entrySet().iterator();
                while (iter.hasNext()) {
                    Entry<String, MilestoneValue> entry = iter.next();
                    MilestoneValue val = entry.getValue();
                    if (sb.length() > 0) {
                        sb.append(";");
                    }
                    sb.append(val.toString());
                }
                
                getModelEntries(ProcessExecutionContextC.current()).
                                    put(this.milestoneKey, sb.toString());
            } else {
                getModelEntries(ProcessExecutionContextC.current()).put(this.milestoneKey, null);
            }
        }
    }
    
    /**
     * Creates the "_ModelEntries" map in the context on first use, so every writer in this class
     * shares one map per context.
     */
    private static Map<String, Object> getModelEntries(ProcessExecutionContext ctx) {
        Map<String, Object> modelEntries = (Map) ctx.getAttribute("_ModelEntries");

        if (modelEntries == null) {
            modelEntries = new HashMap<String, Object>();
            ctx.addAttribute("_ModelEntries", modelEntries);
        }

        return modelEntries;
    }
    
    /**
     * Evaluates each definition's condition with the process definition's expression evaluator
     * installed in RuleExecutionContext. In finally it puts back the previous evaluator when there
     * was one, even if a condition throws. A null condition always passes. The result is a new
     * list in definition order, empty if none pass, and null only when there are no definitions.
     */
    private List<MilestoneDefinitionC> getValidMilestoneDefinitions() {
        ExpressionEvaluator prevExprEvaluator = null;

        try {
            if (this.milestoneDefinitions == null) {
                return null;
            }
            
            List<MilestoneDefinitionC> milestoneDefs = new ArrayList<MilestoneDefinitionC>();

            ProcessDefinition processDef = ProcessExecutionContextC.current().getCurrentProcess().getProcessDefinition();
            prevExprEvaluator = RuleExecutionContext.setExpressionEvaluator(processDef.getExpressionEvaluator());
            
            for (MilestoneDefinitionC milestoneDef : this.milestoneDefinitions) {
                Condition condition = milestoneDef.getMilestoneCondition();
                if (condition == null || condition.evaluate()) {
                    milestoneDefs.add(milestoneDef);
                }
            }
            
            return milestoneDefs;
        } finally {
            if (prevExprEvaluator != null) {
                RuleExecutionContext.setExpressionEvaluator(prevExprEvaluator);
            }
        }
    }
    
    /**
     * For a process milestone, the first monitored value and the raw clock duration are used. For
     * a state milestone, the definition is the one matched by the current event name or state
     * name, measured with getRelativeDuration; this needs a current event. With no value found,
     * the result is -1.
     */
    private void computeMilestoneDuration(com.bt.platform.services.process.Process currentProcess) {
        MilestoneValue val = null;
        long durationInMillis = -1;
        Map<String, MilestoneValue> monitoredMilestones = getMonitoredMilestones(ProcessExecutionContextC.current());
    
        if (this.isProcessMilestone) {
            // All milestones are cancelled at once, so compute duration for first one only
            val = monitoredMilestones != null && monitoredMilestones.size() > 0 ?
                                                    monitoredMilestones.entrySet().iterator().next().getValue() : null;
            durationInMillis = this.duration.getDurationInMillis();
        } else {
            MilestoneDefinitionC milestoneDef = getMilestoneDefinitionForEvent(currentProcess.getCurrentEvent().getEventName(),
                                                    currentProcess.getCurrentState().getName());
            if (milestoneDef != null) {
                val = monitoredMilestones != null ? monitoredMilestones.get(milestoneDef.getMilestoneName()) : null;
                durationInMillis = getRelativeDuration(currentProcess, milestoneDef);
            }
        }
        computeMilestoneDuration(currentProcess, val, durationInMillis);
    }
    
    /**
     * Relative definitions measure from the process milestone's relative start to this end date;
     * for example, a relative start at 1000 ms and an end at 9000 ms give 8000 ms, even if this
     * clock started later. Other definitions use the raw duration. endDate and duration must
     * already be set, which the stop and restart methods do first.
     */
    private long getRelativeDuration(com.bt.platform.services.process.Process currentProcess, MilestoneDefinitionC milestoneDef) {
        long durationInMillis = -1;
        if (milestoneDef.isRelativeTime()) {
            MilestoneC procMilestone = (MilestoneC)currentProcess.getMilestone();
            durationInMillis = this.endDate.getTimeInMillis() - procMilestone.getMilestoneRelativeStartDate();
        } else {
            durationInMillis = this.duration.getDurationInMillis();
        }
        return durationInMillis;
    }
    
    /**
     * Net duration is the raw duration, minus the holiday time of the value's calendar in
     * [startDate, endDate], minus the value's suspended time. For example, 10 h elapsed with 2 h
     * of holiday and 1 h suspended gives 7 h, and an 8 h stored timeout then gives a missed
     * duration of +1 h. A null value sets -1 and leaves the missed duration unchanged.
     */
    private void computeMilestoneDuration(com.bt.platform.services.process.Process process, MilestoneValue val, long durationInMillis) {
        if (val != null) {
            this.milestoneDuration = durationInMillis;
            String calendarName = val.getCalendarName();
            
            if (calendarName != null) {
                SchedulerService schedService = getSchedulerService(process);
                com.bt.platform.services.scheduler.calendar.Calendar cal = 
                                                        schedService.getCalendar(calendarName);
                if (cal != null) {
                    this.milestoneDuration -= cal.getExcludedDuration(new Range(this.startDate, this.endDate));
                }
            }

            // Remove suspend duration if any
            this.milestoneDuration -= val.suspendDuration;
            this.milestoneMissedDuration = val.timeout - this.milestoneDuration;
        } else {
            this.milestoneDuration = -1;
        }
    }

    /**
     * Throws IllegalStateException when the context has no current process, so the clock methods
     * stop before reaching the scheduler.
     */
    private com.bt.platform.services.process.Process getCurrentProcess() {
        com.bt.platform.services.process.Process currentProcess = 
                           ProcessExecutionContextC.current().getCurrentProcess();
        if (currentProcess == null) {
            throw new IllegalStateException("No process found");
        }
        return currentProcess;
    }
    
    /**
     * Returns the monitored value of the definition that getMilestoneDefinitionForEvent matches,
     * or null when there is no map, no match or nothing monitored under that name.
     */
    private MilestoneValue getMonitoredMilestoneValue(String eventName, String toStateName) {
        Map<String, MilestoneValue> monitoredMilestones = getMonitoredMilestones(ProcessExecutionContextC.current());

        if (monitoredMilestones != null) {
            MilestoneDefinitionC milestoneDef = getMilestoneDefinitionForEvent(eventName, toStateName);
            if (milestoneDef != null) {
                String milestoneName = milestoneDef.getMilestoneName();
                return monitoredMilestones.get(milestoneName);
            }
        }
        
        return null;
    }
    
    /**
     * Returns the first definition whose event name equals the event or the state name, so list
     * order decides between several matches. equals is called on each definition's event name, so
     * none may be null.
     */
    private MilestoneDefinitionC getMilestoneDefinitionForEvent(String eventName, String toStateName) {
        if (this.milestoneDefinitions != null) {
            for (int i = 0; i < this.milestoneDefinitions.size(); i++) {
                MilestoneDefinitionC milestoneDef = this.milestoneDefinitions.get(i);
                if (milestoneDef.getEventName().equals(eventName) ||
                    milestoneDef.getEventName().equals(toStateName)) {
                    return milestoneDef;
                }
            }
        }
        
        return null;
    }

    /**
     * Default monitoring: with checkSubState true and no named sub state, a dynamic definition's
     * first sub definition is used if it has one.
     */
    private void monitorMilestone(com.bt.platform.services.process.Process process, MilestoneDefinitionC milestoneDef) {
        monitorMilestone(process, milestoneDef, null, true);
    }
    
    /**
     * Schedules the monitor task for one definition and records its MilestoneValue. The delay
     * comes from the dynamic definition, after its timeout rule runs, or else from the static
     * timeout. Relative definitions then subtract the time since the process relative start,
     * suspended time is added back, and a holiday calendar stretches the delay so excluded time
     * does not count. For example, an 8 h relative timeout with 3 h elapsed leaves 5 h, 1 h of
     * suspension makes 6 h, and a calendar excluding 2 h of that window sets the fire time about 8
     * h from now. The value stores this final delay.
     */
    private void monitorMilestone(com.bt.platform.services.process.Process process, MilestoneDefinitionC milestoneDef,
                                  String nextSubState, boolean checkSubState) {
        String processName = process.getProcessDefinition().getProcessName();
        String processInstanceId = process.getProcessInstanceId();
        SchedulerService schedService = getSchedulerService(process);
        
        // -1 marks that no timeout was found; a negative final delay skips scheduling.
        long delayInMillis = -1;
        // Delay before any holiday stretching; jeopardy levels measured against a jeopardy
        // calendar are derived from this figure.
        long delayInMillisExcludingCalendar = -1; // used for jeopardy
        Date currentDate = new Date();

        String milestoneName = milestoneDef.getMilestoneName();
        
        // Check for dynamically defined milestone and see if timeout has been overidden
        ProcessExecutionContext ctx = ProcessExecutionContextC.current();
        DynamicMilestoneDefinitionC dynaMilestoneDef = 
           (DynamicMilestoneDefinitionC)ctx.getAttribute(DYNAMIC_MILESTONE_PREFIX_KEY + milestoneName);
        DynamicMilestoneDefinitionC subMilestoneDef = null;

        // Check for the state specific timeout duration and it's corresponding event
        // When the milestone is defined for a compound state, then the timeout definition
        // has the state specific timeout duration in addition to the default
        // Default duration is the timeout duration of the compound state itself
        if (checkSubState && dynaMilestoneDef != null) {
            if (nextSubState != null) {
                subMilestoneDef = dynaMilestoneDef.getSubMilestoneDefinition(nextSubState);
            } else {
                subMilestoneDef = dynaMilestoneDef.getFirstSubMilestoneDefinition();
            }
        }
        
        // From here on the sub definition stands in for the dynamic one, so its timeout, calendar,
        // jeopardy levels and attributes apply.
        if (subMilestoneDef != null) {
            dynaMilestoneDef = subMilestoneDef;
        }
        
        boolean excludeHolidayCalendar = true;
        if (dynaMilestoneDef != null) {
            if (logger.isDebugEnabled()) {
                logger.debug("Using dynamic milestone definition:" + dynaMilestoneDef.getMilestoneName() +
                             " for milestone:" + milestoneName);
            }

            // Execute any rule to configure the fire date
            dynaMilestoneDef.executeTimeOutRule();
            
            // Read after executeTimeOutRule, so any values the rule sets are the ones used.
            delayInMillis = dynaMilestoneDef.getTimeout();
            delayInMillisExcludingCalendar = delayInMillis;

            long timeoutExcludingCalendar = dynaMilestoneDef.getTimeoutExcludingCalendar();

            // If any timeout is set for excluding calendar, then this takes precedence
            if (timeoutExcludingCalendar >= 0) {
                delayInMillis = timeoutExcludingCalendar;
                // A calendar-free timeout also turns off, further down, both the calendar stretch
                // and the addition of suspended time.
                excludeHolidayCalendar = false;
            }
        }

        // A negative dynamic timeout counts as unset and falls back to the static timeout
        // definition; without either, the delay is still -1 here.
        if (dynaMilestoneDef == null || dynaMilestoneDef.getTimeout() < 0) {
            TimeoutDefinition timeoutDef = milestoneDef.getTimeout();
            if (timeoutDef != null) {
                delayInMillis = milestoneDef.getTimeout().getTimeInterval().getDurationInMillis();
                delayInMillisExcludingCalendar = delayInMillis;
            }
        }
        
        long effectiveSuspendDuration = 0;
        MilestoneC procMilestone = (MilestoneC)process.getMilestone();
        if (milestoneDef.isRelativeTime()) {
            long start = procMilestone.getMilestoneRelativeStartDate();
            long curr = currentDate.getTime();

            long diff = curr - start;
            // Takes off the elapsed time; for example, an 8 h timeout with 3 h since the relative
            // start leaves 5 h. An overdue milestone gets 0 and is scheduled for now.
            delayInMillis = delayInMillis > diff ? delayInMillis - diff : 0;
            delayInMillisExcludingCalendar = delayInMillisExcludingCalendar > diff ? 
                                        delayInMillisExcludingCalendar - diff : 0;
            
            // For milestone relative to process, we have to reduce the total duration
            // by the suspend time
            effectiveSuspendDuration = procMilestone.getEffectiveSuspendDuration();
        }
        
        String milestoneGroup = getGroup(milestoneDef, process);
        String calendar = null;

        if (excludeHolidayCalendar) {
            calendar = getCalendar(milestoneDef, dynaMilestoneDef);

            // We now add the effective suspendDuration to timeout duration
            delayInMillis += effectiveSuspendDuration;
            delayInMillisExcludingCalendar += effectiveSuspendDuration;
            
            if (calendar != null) {
                com.bt.platform.services.scheduler.calendar.Calendar cal = 
                                                    schedService.getCalendar(calendar);
                long timestampExcludingCalendar = -1;
                
                long start = currentDate.getTime();
                if (milestoneDef.isRelativeTime()) {
                    start = procMilestone.getMilestoneRelativeStartDate();
                }
                
                // For relative definitions the range starts at the relative start, so holiday time
                // already passed since then also adds to the extension.
                timestampExcludingCalendar = cal.addExcludedDuration(new Range(start, currentDate.getTime() + delayInMillis));

                // Modified timeout for excluding holidays
                delayInMillis = timestampExcludingCalendar - currentDate.getTime();
            }
        }
        
        if (logger.isDebugEnabled()) {
            logger.debug(milestoneDef.getMilestoneName() + "/" +
                    (subMilestoneDef != null ? subMilestoneDef.getMilestoneName() : "<NoSubState>") +
                    " date:" +
                    new Date(currentDate.getTime() + delayInMillis) +
                    " Calendar:" + (calendar != null ? calendar : "<empty>"));
        }
        
        // If there is timeout task to be scheduled then do so
        if (delayInMillis >= 0 && milestoneDef.getMilestoneMissedEventName() != null) {
            List<JeopardyDefinitionC> jeopardyDefs = milestoneDef.getJeopardyDefinitions();
            List<JeopardyDefinitionC> dynaJeopardyDefs = 
                          dynaMilestoneDef != null ? dynaMilestoneDef.getJeopardyDefinitions() : null;
            // When the milestone clock is suspended in the context, new monitor and jeopardy
            // recurrences are created with suspendOnCreate set.
            boolean isSuspendOnCreate = SuspendMilestoneClockEvent.isMilestoneClockSuspended(ctx);
            boolean dispatchMilestoneMissedEvent = true;
            
            // Jeopardy definition may be present at milestone level, or dynamic milestone level, or both.
            // We check for any jeopardy definition at milestone or dynamic milestone level
            if (jeopardyDefs != null || dynaJeopardyDefs != null) {
                // Dispatch the milestone missed event only if this option has been explicitly
                // enabled
                dispatchMilestoneMissedEvent = milestoneDef.isDispatchMilestoneMissedEvent();
                
                // Now schedule the tasks for individual jeopardy levels
                scheduleJeopardyTasks(schedService, currentDate, delayInMillis,
                                      delayInMillisExcludingCalendar, milestoneDef,
                                      dynaMilestoneDef, jeopardyDefs, processName,
                                      processInstanceId, milestoneGroup, isSuspendOnCreate);

                // Now schedule the tasks for individual jeopardy levels if the milestone definition
                // is dynamic. We need to use the main milestone defintion and both the jeopardy def
                // and the dynamic milestone definition
                scheduleJeopardyTasks(schedService, currentDate, delayInMillis,
                                      delayInMillisExcludingCalendar, milestoneDef,
                                      dynaMilestoneDef, dynaJeopardyDefs, processName,
                                      processInstanceId, milestoneGroup, isSuspendOnCreate);
            }

            // Now we are fine with setting the timeout task for the milestone as well -
            // either because jeopardy is not defined or the jeopardy definition explicitly
            // requests it
            if (dispatchMilestoneMissedEvent) {
                // Schedule the state timeout timer event
                String taskName = getTaskName(milestoneName, process);
                String milestoneMissedEventName = milestoneDef.getMilestoneMissedEventName();
                if (subMilestoneDef != null) {
                    // A sub state appends its name, so missed event "M1Missed" with sub definition
                    // "Wait" dispatches "M1Missed_Wait".
                    milestoneMissedEventName += "_" + subMilestoneDef.getMilestoneName();
                }
                
                TaskConfig monitorTaskConfig = constructTaskConfig(milestoneDef, dynaMilestoneDef,
                                                                  taskName, milestoneMissedEventName,
                                                                  processName, processInstanceId, milestoneGroup);
                Date fireDate = new Date(currentDate.getTime() + delayInMillis);
                SimpleRecurrence rec = constructRecurrence(taskName, milestoneGroup,
                        taskName, milestoneGroup, currentDate,
                        fireDate, calendar, isSuspendOnCreate);
                
                try {
                    schedService.scheduleTask(monitorTaskConfig, rec);
                } catch (InvalidRecurrenceException e) {
                    logger.error("Unable to schedule milestone monitor:" + milestoneName, e);
                }
            }
        } else {
            logger.warn("No task to be scheduled for milestone : " + milestoneDef.getMilestoneName());
        }
        
        // Register the milestone in process context for monitoring
        MilestoneValue val = new MilestoneValue();
        val.milestoneName = milestoneDef.getMilestoneName();
        val.subStateName = subMilestoneDef != null ? subMilestoneDef.getMilestoneName() : null;
        val.timeout = delayInMillis;
        val.calendarName = calendar;
        
        // The no-argument overload creates the map if it is missing. Nothing is stored here;
        // callers store after their loops.
        Map<String, MilestoneValue> monitoredMilestones = getMonitoredMilestones();
        monitoredMilestones.put(val.milestoneName, val);
    }
    
    /**
     * Creates and registers an empty LinkedHashMap under milestoneKey on first use, so
     * monitorMilestone always has a map to put into.
     */
    private Map<String, MilestoneValue> getMonitoredMilestones() {
        ProcessExecutionContext ctx = ProcessExecutionContextC.current();
        Map<String, MilestoneValue> monitoredMilestones = 
                                                getMonitoredMilestones(ctx);
        if (monitoredMilestones == null) {
            monitoredMilestones = new LinkedHashMap<String, MilestoneValue>(4);
            ctx.addAttribute(this.milestoneKey, monitoredMilestones);
        }
        
        return monitoredMilestones;
    }
    
    /**
     * Builds a single recurrence that starts at fireDate, with the same name and group as its
     * task. The calendar name and the suspendOnCreate flag are passed through as given.
     */
    private SimpleRecurrence constructRecurrence(String recName,
            String recGroup, String jobName, String jobGroup, Date currentDate,
            Date fireDate, String calendar, boolean suspendOnCreate) {
        SimpleRecurrence rec = new SimpleRecurrence();
        rec.setName(recName);
        rec.setGroup(recGroup);
        rec.setJobName(jobName);
        rec.setJobGroup(jobGroup);
        rec.setStartTime(fireDate);
        rec.setCurrentTime(currentDate);
        rec.setCalendarName(calendar);
        rec.setAdjustStartTime(false);
        rec.setSuspendOnCreate(suspendOnCreate);
        
        return rec;
    }

    /**
     * Carries everything MilestoneMonitorTask.execute reads, under the same parameter keys. The
     * MILESTONE_NAME parameter receives the name argument, which callers pass as the scheduler
     * task name.
     */
    private TaskConfig constructTaskConfig(MilestoneDefinitionC milestoneDef,
                                           DynamicMilestoneDefinitionC dynaMilestoneDef,
                                           String name, String eventName,
                                           String processName, String processInstanceId,
                                           String milestoneGroup) {
        TaskConfig monitorTaskConfig = new TaskConfig();
        monitorTaskConfig.setClassName(MilestoneMonitorTask.class.getName());
        monitorTaskConfig.setName(name);
        monitorTaskConfig.setGroup(milestoneGroup);
        monitorTaskConfig.addParameter(MilestoneMonitorTask.MILESTONE_MISSED_EVENT_NAME, eventName);
        monitorTaskConfig.addParameter(MilestoneMonitorTask.MILESTONE_NAME, name);
        monitorTaskConfig.addParameter(MilestoneMonitorTask.PROCESS_INSTANCE_ID, processInstanceId);
        monitorTaskConfig.addParameter(MilestoneMonitorTask.PROCESS_NAME, processName);
        monitorTaskConfig.addParameter(MilestoneMonitorTask.MILESTONE_EVENT_ISASYNC, milestoneDef.isAsync());
        // Dynamic attributes are passed to the missed event only when the dynamic definition has
        // some.
        if (dynaMilestoneDef != null && dynaMilestoneDef.getAttributes() != null) {
            monitorTaskConfig.addParameter(MilestoneMonitorTask.MILESTONE_EVENT_ATTRIBUTES, dynaMilestoneDef.getAttributes());
        }

        String remoteProcessName = milestoneDef.getRemoteProcessName();
        if (remoteProcessName != null) {
            monitorTaskConfig.addParameter(MilestoneMonitorTask.REMOTE_PROCESS_NAME, remoteProcessName);
            // The dynamic definition's remote instance id wins over the static one. With neither,
            // only the remote process name is sent.
            String remoteProcInstId = dynaMilestoneDef != null ? 
                                              dynaMilestoneDef.getRemoteProcessInstanceId() : null;
            if (remoteProcInstId == null) {
                remoteProcInstId = milestoneDef.getRemoteProcessInstanceId();
            }
            if (remoteProcInstId != null) {
                monitorTaskConfig.addParameter(MilestoneMonitorTask.REMOTE_PROCESS_INSTANCE_ID, 
                                               remoteProcInstId);
            }
        }
        return monitorTaskConfig;
    }
    
    /**
     * Schedules a ResumeTask for suspendDuration from now. When excludeHolidays is set, the time
     * is stretched over holidays in the calendar of the first process-level monitored milestone;
     * for example, a 24 h suspension whose range covers a fully excluded 24 h day fires 48 h
     * later. The task name is built from the instance id. Scheduling failures are rethrown as
     * RuntimeException, unlike monitor task failures, which are only logged.
     */
    private void scheduleResumeTask(long suspendDuration, boolean excludeHolidays) {
        Date currentDate = new Date();
        com.bt.platform.services.process.Process process = getCurrentProcess();
        String processName = process.getProcessDefinition().getProcessName();
        SchedulerService schedService = getSchedulerService(process);

        long currTime = currentDate.getTime();
        long fireTime = currTime + suspendDuration;
        
        // Consider exclusion of any holiday calendar defined in the process milestone
        if (excludeHolidays) {
            // Reads the process milestones' map directly by its key, so a state milestone's
            // suspension also uses the process-level calendar.
            Map<String, MilestoneValue> procMonitoredMilestones = 
                       (Map<String, MilestoneValue>)
                           ProcessExecutionContextC.current().getAttribute(PROCESS_MONITORED_MILETSONES_KEY);
            String calendar = null;
            
            if (procMonitoredMilestones != null && procMonitoredMilestones.size() > 0) {
                calendar = procMonitoredMilestones.values().iterator().next().calendarName;
                if (calendar != null) {
                    com.bt.platform.services.scheduler.calendar.Calendar cal = schedService.getCalendar(calendar);
                    if (cal != null) {
                        fireTime = cal.addExcludedDuration(new Range(currTime, fireTime));
                    }
                }
            }
        }
        
        Date fireDate = new Date(fireTime);
        
        String taskName = process.getProcessInstanceId() + "_ResumeClockTaskName";
        String taskGroup = processName + "_ResumeClockTaskGroup";
        TaskConfig taskConfig =
                     constructResumeTaskConfig(taskName, taskGroup, processName, process.getProcessInstanceId());
        SimpleRecurrence recurrence = constructRecurrence(taskName, taskGroup, taskName, taskGroup, currentDate, fireDate, null, false);
        try {
            schedService.scheduleTask(taskConfig, recurrence);
        } catch (Exception e) {
            throw new RuntimeException("Unable to schedule resume task:" + taskName + ":" + taskGroup, e);
        }
    }
    
    /**
     * Parameter keys match those ResumeTask.execute reads back.
     */
    private TaskConfig constructResumeTaskConfig(String taskName, String taskGroup,
                                              String processName, String processInstanceId) {
        TaskConfig resumeTaskConfig = new TaskConfig();
        resumeTaskConfig.setClassName(ResumeTask.class.getName());
        resumeTaskConfig.setName(taskName);
        resumeTaskConfig.setGroup(taskGroup);
        resumeTaskConfig.addParameter(ResumeTask.PROCESS_INSTANCE_ID, processInstanceId);
        resumeTaskConfig.addParameter(ResumeTask.PROCESS_NAME, processName);

        return resumeTaskConfig;
    }
    
    /**
     * Schedules one task per jeopardy level. Each task name is the instance id, "_", the milestone
     * name, "_Jeopardy_" and the level, the same form that cancel, suspend and resume rebuild with
     * getTaskName. Without an explicit event name, the event is the missed event name, then the
     * sub definition name when the dynamic definition is a sub definition, then "_Jeopardy_" and
     * the level.
     */
    private void scheduleJeopardyTasks(SchedulerService schedService, Date currentDate,
                                       long milestoneDelay, long milestoneDelayExcludingCalendar,
                                       MilestoneDefinitionC milestoneDef,
                                       DynamicMilestoneDefinitionC dynaMilestoneDef,
                                       List<JeopardyDefinitionC> jeopardyDefs,
                                       String processName, String processInstanceId,
                                       String milestoneGroup, boolean suspendOnCreate) {
        if (jeopardyDefs != null) {
            String calendar = getJeopardyCalendar(milestoneDef, dynaMilestoneDef);
            com.bt.platform.services.scheduler.calendar.Calendar jeopardyCal = null;

            if (calendar != null) {
                jeopardyCal = schedService.getCalendar(calendar);
            }

            Date fireDate = new Date();
            for (int i = 0; i < jeopardyDefs.size(); i++) {
                JeopardyDefinitionC jeopardyDef = jeopardyDefs.get(i);
                String milestoneName = milestoneDef.getMilestoneName();

                String jeopardyName = milestoneName + "_Jeopardy_" + jeopardyDef.getJeopardyLevel();
                String taskName = processInstanceId + "_" + jeopardyName;
                String jeopardyEventName = jeopardyDef.getJeopardyEventName();
                
                if (jeopardyEventName == null) {
                    StringBuilder eventNameBuilder = new StringBuilder();
                    eventNameBuilder.append(milestoneDef.getMilestoneMissedEventName());
                    if (dynaMilestoneDef != null && dynaMilestoneDef.isSubMilestoneDefinition()) {
                        eventNameBuilder.append("_").
                                         append(dynaMilestoneDef.getMilestoneName());
                    }
                    eventNameBuilder.append("_Jeopardy_").append(jeopardyDef.getJeopardyLevel());
                    jeopardyEventName = eventNameBuilder.toString();
                }

                TaskConfig taskConfig = constructTaskConfig(milestoneDef, dynaMilestoneDef, taskName,
                                                      jeopardyEventName, processName,
                                                      processInstanceId, milestoneGroup);

                // With a jeopardy calendar, the level's timeout is derived from the unstretched
                // delay and then stretched by that calendar from now. Otherwise it is derived from
                // the already stretched milestone delay and added to now.
                if (jeopardyCal != null) {
                    long repeatInterval = jeopardyDef.getJeopardyTimeout(milestoneDelayExcludingCalendar);
                    long timestampExcludingCalendar = jeopardyCal.addExcludedDuration(new Range(currentDate.getTime(),
                                          currentDate.getTime() + repeatInterval));
                    fireDate.setTime(timestampExcludingCalendar);
                } else {
                    long repeatInterval = jeopardyDef.getJeopardyTimeout(milestoneDelay);
                    fireDate.setTime(currentDate.getTime() + repeatInterval);
                }

                // The recurrence gets the jeopardy calendar name, not the milestone calendar name.
                SimpleRecurrence rec = constructRecurrence(taskName, milestoneGroup,
                        taskName, milestoneGroup, currentDate,
                        fireDate, calendar, suspendOnCreate);

                try {
                    schedService.scheduleTask(taskConfig, rec);
                } catch (InvalidRecurrenceException e) {
                    // A failure for one level is logged, and the remaining levels are still
                    // scheduled.
                    logger.error("Unable to schedule Jeopardy milestone timeout", e);
                }
            }
        }
    }
    
    /**
     * A dynamic calendar name overrides the static one; null from both means no holiday exclusion.
     */
    private String getCalendar(MilestoneDefinitionC milestoneDef,
                               DynamicMilestoneDefinitionC dynaMilestoneDef) {
        String calendar = milestoneDef.getCalendarName();
        String dynaCalendar =
                 dynaMilestoneDef != null ? dynaMilestoneDef.getCalendar() : null;
        if (dynaCalendar != null) {
            calendar = dynaCalendar;
        }
        return calendar;
    }
    
    /**
     * Same override order as getCalendar, applied to the jeopardy calendar.
     */
    private String getJeopardyCalendar(MilestoneDefinitionC milestoneDef,
                                       DynamicMilestoneDefinitionC dynaMilestoneDef) {
        String calendar = milestoneDef.getJeopardyCalendar();

        String dynaCalendar = dynaMilestoneDef != null ? dynaMilestoneDef.getJeopardyCalendar() : null;
        
        if (dynaCalendar != null) {
            calendar = dynaCalendar;
        }
        
        return calendar;
    }

    /**
     * Suspends the jeopardy tasks from both the static and dynamic lists. The main monitor task is
     * suspended too unless jeopardy exists with missed-event dispatch off, the same rule
     * monitorMilestone used when scheduling it.
     */
    private void suspendMilestone(com.bt.platform.services.process.Process process, MilestoneDefinitionC milestoneDef,
                                  MilestoneValue monitoredMilestone) {
        SchedulerService schdService = getSchedulerService(process);
        String milestoneName = milestoneDef.getMilestoneName();
        List<JeopardyDefinitionC> jeopardyDefs = milestoneDef.getJeopardyDefinitions();
        DynamicMilestoneDefinitionC dynaMilestoneDef = getDynamicMilestoneDefinition(monitoredMilestone);
        List<JeopardyDefinitionC> dynaJeopardyDefs = 
                           dynaMilestoneDef != null ? dynaMilestoneDef.getJeopardyDefinitions() : null;
        boolean suspendMilestoneTaskRequired = true;
        
        if (jeopardyDefs != null || dynaJeopardyDefs != null) {
            suspendMilestoneTaskRequired = milestoneDef.isDispatchMilestoneMissedEvent();
            
            // Stop jeopardy tasks
            suspendJeopardyTasks(schdService, milestoneDef, process, jeopardyDefs);
            suspendJeopardyTasks(schdService, milestoneDef, process, dynaJeopardyDefs);
        }

        if (suspendMilestoneTaskRequired) {
            String taskName = getTaskName(milestoneName, process);
            String group = getGroup(milestoneDef, process);
            schdService.suspend(taskName, group);
        }
    }
    
    /**
     * Works out how much of the suspension counts: holiday time of the milestone's calendar inside
     * [suspendTime, suspendTime + suspendDuration] is removed, so 48 h suspended with 16 h
     * excluded gives 32 h. Tasks are resumed with that figure only for values with a positive
     * timeout and a missed event name. The figure is returned in every case, so the caller can add
     * it to the value.
     */
    private long resumeMilestone(com.bt.platform.services.process.Process process, MilestoneDefinitionC milestoneDef,
                                 MilestoneValue monitoredMilestone, long suspendTime, long suspendDuration,
                                 boolean excludeHolidaysInSuspendDuration,
                                 boolean excludeHolidaysInResumeTime) {
        SchedulerService schdService = getSchedulerService(process);
        String milestoneName = milestoneDef.getMilestoneName();
        List<JeopardyDefinitionC> jeopardyDefs = milestoneDef.getJeopardyDefinitions();
        DynamicMilestoneDefinitionC dynaMilestoneDef = getDynamicMilestoneDefinition(monitoredMilestone);
        List<JeopardyDefinitionC> dynaJeopardyDefs = 
                       dynaMilestoneDef != null ? dynaMilestoneDef.getJeopardyDefinitions() : null;
        boolean resumeMilestoneTaskRequired = true;
        
        // Need to resolve the suspend duration is in terms of calendar or not
        String calendar = getCalendar(milestoneDef, dynaMilestoneDef);
        long excludedDuration = 0;
        
        if (excludeHolidaysInSuspendDuration && calendar != null) {
            com.bt.platform.services.scheduler.calendar.Calendar cal = schdService.getCalendar(calendar);
            if (cal != null) {
                excludedDuration = cal.getExcludedDuration(
                           new Range(suspendTime, suspendTime + suspendDuration));
            }
        }
        
        long effectiveSuspendDuration = suspendDuration - excludedDuration;
        
        if (monitoredMilestone.timeout > 0 && milestoneDef.getMilestoneMissedEventName() != null) {
            if (jeopardyDefs != null || dynaJeopardyDefs != null) {
                // We do not need to continue the milestone task itself as the dispatch of milestone
                // timeout event has been disabled
                resumeMilestoneTaskRequired = milestoneDef.isDispatchMilestoneMissedEvent();

                resumeJeopardyTasks(schdService, milestoneDef, process, jeopardyDefs,
                                    effectiveSuspendDuration, excludeHolidaysInResumeTime);
                resumeJeopardyTasks(schdService, milestoneDef, process, dynaJeopardyDefs,
                                    effectiveSuspendDuration, excludeHolidaysInResumeTime);
            }
           
            if (resumeMilestoneTaskRequired) {
                String taskName = getTaskName(milestoneName, process);
                String group = getGroup(milestoneDef, process);
                schdService.resume(taskName, group, effectiveSuspendDuration, excludeHolidaysInResumeTime);
            }
        }
        
        return effectiveSuspendDuration;
    }
    
    /**
     * Cancels the tasks monitorMilestone created for this value: jeopardy tasks from both lists,
     * and the main task unless jeopardy exists with dispatch off. Names and groups are rebuilt
     * from the instance id, milestone name and group, so they must match the scheduling code
     * exactly.
     */
    private void cancelMilestone(com.bt.platform.services.process.Process process, MilestoneDefinitionC milestoneDef,
                                 MilestoneValue monitoredMilestone) {
        SchedulerService schdService = getSchedulerService(process);
        String milestoneName = milestoneDef.getMilestoneName();
        List<JeopardyDefinitionC> jeopardyDefs = milestoneDef.getJeopardyDefinitions();
        DynamicMilestoneDefinitionC dynaMilestoneDef = getDynamicMilestoneDefinition(monitoredMilestone);
        List<JeopardyDefinitionC> dynaJeopardyDefs = 
                           dynaMilestoneDef != null ? dynaMilestoneDef.getJeopardyDefinitions() : null;
        boolean cancelMilestoneTaskRequired = true;
        
        if (jeopardyDefs != null || dynaJeopardyDefs != null) {
            cancelMilestoneTaskRequired = milestoneDef.isDispatchMilestoneMissedEvent();
            cancelJeopardyTasks(schdService, milestoneDef, process, jeopardyDefs);
            cancelJeopardyTasks(schdService, milestoneDef, process, dynaJeopardyDefs);
        }
        
        if (cancelMilestoneTaskRequired) {
            String taskName = getTaskName(milestoneName, process);
            String group = getGroup(milestoneDef, process);
            schdService.cancelTask(taskName, group);
        }
    }
    
    /**
     * Rebuilds each jeopardy task name, for example "P42_M1_Jeopardy_2" for level 2, and cancels
     * it in the milestone's group.
     */
    private void cancelJeopardyTasks(SchedulerService schdService, MilestoneDefinitionC milestoneDef,
                                     com.bt.platform.services.process.Process process, 
                                     List<JeopardyDefinitionC> jeopardyDefs) {
        String milestoneName = milestoneDef.getMilestoneName();
        
        if (jeopardyDefs != null) {
            for (int i = 0; i < jeopardyDefs.size(); i++) {
                JeopardyDefinitionC jeopardyDef = jeopardyDefs.get(i);
                String jeopardyName = milestoneName + "_Jeopardy_" + jeopardyDef.getJeopardyLevel();
                String taskName = getTaskName(jeopardyName, process);
                String group = getGroup(milestoneDef, process);
                schdService.cancelTask(taskName, group);
            }
        }
    }
    
    /**
     * Uses the same name rebuild as cancelJeopardyTasks but suspends instead of cancelling.
     */
    private void suspendJeopardyTasks(SchedulerService schdService, MilestoneDefinitionC milestoneDef,
                                      com.bt.platform.services.process.Process process, 
                                      List<JeopardyDefinitionC> jeopardyDefs) {
        String milestoneName = milestoneDef.getMilestoneName();
        
        if (jeopardyDefs != null) {
            for (int i = 0; i < jeopardyDefs.size(); i++) {
                JeopardyDefinitionC jeopardyDef = jeopardyDefs.get(i);
                String jeopardyName = milestoneName + "_Jeopardy_" + jeopardyDef.getJeopardyLevel();
                String taskName = getTaskName(jeopardyName, process);
                String group = getGroup(milestoneDef, process);
                schdService.suspend(taskName, group);
            }
        }
    }
    
    /**
     * A level with timeLeftPercent set is resumed with (1 - percent/100) times the suspension, so
     * 25 percent of a 4 h suspension resumes with 3 h. Other levels get the full duration.
     */
    private void resumeJeopardyTasks(SchedulerService schdService, MilestoneDefinitionC milestoneDef,
                                     com.bt.platform.services.process.Process process, 
                                     List<JeopardyDefinitionC> jeopardyDefs,
                                     long suspendDuration,
                                     boolean excludeHolidaysInResumeTime) {
        String milestoneName = milestoneDef.getMilestoneName();
        if (jeopardyDefs != null) {
            for (int i = 0; i < jeopardyDefs.size(); i++) {
                JeopardyDefinitionC jeopardyDef = jeopardyDefs.get(i);
                int timeLeftPercent = jeopardyDef.getTimeLeftPercent();
                long jeopardySuspendDuration = suspendDuration;
                
                // If the timeLeftPercentage is defined, compute the effective time
                // for suspension for the individual jeopardy timer/tasks
                if (timeLeftPercent > 0) {
                    jeopardySuspendDuration = (long)((1 - timeLeftPercent/100f) * suspendDuration);
                }
                
                String jeopardyName = milestoneName + "_Jeopardy_" + jeopardyDef.getJeopardyLevel();
                String taskName = getTaskName(jeopardyName, process);
                String group = getGroup(milestoneDef, process);
                schdService.resume(taskName, group, jeopardySuspendDuration, excludeHolidaysInResumeTime);
            }
        }
    }
    
    /**
     * Returns the dynamic definition for the value's milestone, narrowed to the sub definition
     * recorded at monitoring time, so cancel, suspend and resume see the jeopardy list that was
     * scheduled.
     */
    private DynamicMilestoneDefinitionC getDynamicMilestoneDefinition(MilestoneValue monitoredMilestone) {
        DynamicMilestoneDefinitionC dynaMilestoneDef = (DynamicMilestoneDefinitionC)
                ProcessExecutionContextC.current().getAttribute(DYNAMIC_MILESTONE_PREFIX_KEY + 
                                                        monitoredMilestone.milestoneName);
        if (monitoredMilestone.subStateName != null) {
            DynamicMilestoneDefinitionC subMilestoneDef = 
                dynaMilestoneDef.getSubMilestoneDefinition(monitoredMilestone.subStateName);

            if (subMilestoneDef != null) {
                dynaMilestoneDef = subMilestoneDef;
            }
        }
        
        return dynaMilestoneDef;
    }
    
    /**
     * Long running processes get the persistent scheduler, transacted when the current event is;
     * other processes get the non-persistent one. Scheduling and later cancelling for the same
     * process therefore use the same persistence.
     */
    private SchedulerService getSchedulerService(com.bt.platform.services.process.Process currentProcess) {
        // If this is a long running process all tasks will be persistent
        boolean isPersistent = currentProcess.getProcessDefinition().getLifeCycleDefinition().isLongRunning();
        SchedulerService schdService = null;
        
        if (isPersistent) {
            Event event = currentProcess.getCurrentEvent();
            schdService = SchedulerServiceFactory.getSchedulerInstance(true, event.isTransacted());
        } else {
            schdService = SchedulerServiceFactory.getSchedulerInstance(false);
        }
        return schdService;
    }

    
    /**
     * For example, instance "P42" and milestone "M1" give "P42_M1". Used for both monitor and
     * jeopardy task names.
     */
    private String getTaskName(String milestoneName, com.bt.platform.services.process.Process process) {
        return process.getProcessInstanceId() + "_" + milestoneName;
    }

    /**
     * Falls back to the process name when the definition has no group.
     */
    private String getGroup(MilestoneDefinitionC milestoneDef, com.bt.platform.services.process.Process process) {
        String group = milestoneDef.getMilestoneGroup();
        if (group == null) {
            // Use the process name as the group name
            group = process.getProcessDefinition().getProcessName();
        }
        return group;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (this.duration == null) {
            sb.append(this.name);
        } else {
            sb.append(this.name).append(" duration: ").append(this.duration.getDurationInMillis()).append("ms");
        }
        return sb.toString();
    }

    /**
     * Puts a dynamic definition in the current context under the prefixed key that
     * monitorMilestone, the restart methods and getDynamicMilestoneDefinition read.
     */
    static void setDynamicMilestoneDefinition(String milestoneName, DynamicMilestoneDefinitionC dynaMilestoneDef) {
        ProcessExecutionContext ctx = ProcessExecutionContextC.current();
        ctx.addAttribute(DYNAMIC_MILESTONE_PREFIX_KEY + milestoneName, dynaMilestoneDef);
    }
    
    public static DynamicMilestoneDefinitionC getCurrentDynamicMilestoneDefinition(String milestoneName) {
        ProcessExecutionContext ctx = ProcessExecutionContextC.current();
        return (DynamicMilestoneDefinitionC) ctx.getAttribute(DYNAMIC_MILESTONE_PREFIX_KEY + milestoneName);
    }


    /**
     * Returns every field to the value a fresh instance has, including -1 for relativeStartDate
     * and milestoneDuration. The monitored map in the context is not touched.
     */
    public void release() {
        this.name = null;
        this.startDate = null;
        this.relativeStartDate = -1;
        this.endDate = null;
        this.isSuspended = false;
        this.duration = null;
        this.milestoneDuration = -1;
        this.milestoneDefinitions = null;
        this.suspendDuration = 0;
        this.milestoneMissedDuration = 0;
        this.isProcessMilestone = false;
        this.milestoneKey = null;
    }

    // ***************************** Inner classes *****************************

    public static class MilestoneValue {
        /**
         * Per-milestone record in the monitored map: name, sub state, scheduled delay,
         * calendar-adjusted suspended time and calendar. toString and the String constructor
         * convert it to and from the comma-separated form that long running processes persist.
         */
        private String milestoneName;
        private String subStateName;
        /**
         * Final delay in ms that monitorMilestone scheduled, after the relative, suspension and
         * calendar adjustments. A non-positive value means no cancel, suspend or resume is
         * attempted.
         */
        private long timeout;
        /**
         * Grows with each resumeClock by the calendar-adjusted suspended time, and is subtracted
         * from the measured duration.
         */
        private long suspendDuration;
        private String calendarName;
        
        MilestoneValue() {}
        
        /**
         * Parses "name,subState,timeout,suspend[,calendar]", turning an empty sub state into null.
         * String.split drops trailing empty strings, so a value with no calendar yields four
         * tokens, which is why the length is checked.
         */
        MilestoneValue(String val) {
            String[] tokens = val.split(",");
            this.milestoneName = tokens[0];
            this.subStateName = tokens[1];
            if (this.subStateName.equals("")) {
                this.subStateName = null;
            }
            this.timeout = Long.parseLong(tokens[2]);
            this.suspendDuration = Long.parseLong(tokens[3]);
            if (tokens.length == 5 && !tokens[4].equals("")) {
                this.calendarName = tokens[4];
            }
        }
        
        public String getMilestoneName() {
            return this.milestoneName;
        }
        
        public String getSubStateName() {
            return this.subStateName;
        }

        public long getTimeout() {
            return this.timeout;
        }
        
        public String getCalendarName() {
            return this.calendarName;
        }
        
        public long getSuspendDuration() {
            return this.suspendDuration;
        }
        
        /**
         * Always writes five comma-separated fields, with empty text for a null sub state or
         * calendar, for example "M1,Wait,3600000,0,".
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(this.milestoneName).append(",");
            sb.append(this.subStateName != null ? this.subStateName : "").append(",");
            sb.append(this.timeout).append(",").append(this.suspendDuration).append(",");
            if (this.calendarName != null) {
                sb.append(this.calendarName);
            }
            return sb.toString();
        }
    }
    
    /**
     * Scheduler task that posts a ResumeMilestoneClockEvent to the process named in its parameters
     * when a timed suspension ends.
     */
    public static class ResumeTask implements Task {
        private final static String PROCESS_INSTANCE_ID = "PID";
        private final static String PROCESS_NAME = "PNAME";
        
        @Override
        public void execute(TaskContext context) throws TaskExecutionException {
            String processInstanceId = (String) context.getParameter(PROCESS_INSTANCE_ID);
            String processName = (String) context.getParameter(PROCESS_NAME);

            ResumeMilestoneClockEvent resumeEvent =
                  new ResumeMilestoneClockEvent(processInstanceId, processName, "<Scheduler>");
            
            // Posted asynchronously with resubmission off. A failure to run it is only logged, and
            // execute returns normally.
            resumeEvent.setAllowResubmission(false);
            resumeEvent.setAsync(true);
                
            if (logger.isInfoEnabled()) {
                logger.info(new StringBuilder("Dispatching resume event: ")
                                    .append(" to process :").append(processInstanceId).toString());
            }
            
            try {
                ProcessExecutionEngine.getInstance().run(resumeEvent);
            } catch (ProcessExecutionException e) {
                logger.error("Unable to post resume event", e);
            }
        }
    }
    
    /**
     * Scheduler task that posts the milestone missed or jeopardy event whose name it was given.
     * Its parameter keys are the constants below, which constructTaskConfig uses when building the
     * task.
     */
    public static class MilestoneMonitorTask implements Task {
        private final static String PROCESS_INSTANCE_ID = "PID";
        private final static String PROCESS_NAME = "PNAME";
        private final static String REMOTE_PROCESS_INSTANCE_ID = "RPID";
        private final static String REMOTE_PROCESS_NAME = "RPNAME";
        private final static String MILESTONE_MISSED_EVENT_NAME = "EVENT";
        private final static String MILESTONE_NAME = "NAME";
        private final static String MILESTONE_EVENT_ISASYNC = "ISASYNC";
        private final static String MILESTONE_EVENT_ATTRIBUTES = "EVENT_ATTRS";
        private final static String MILESTONE_MISSED_PROCESS_NAME = "_milestoneMissedProcessName";
        private final static String MILESTONE_MISSED_PROCESS_INSTANCE_ID = "_milestoneMissedProcessInstanceId";        
        
        @SuppressWarnings("unchecked")
        @Override
        public void execute(TaskContext context) throws TaskExecutionException {
            String localProcessInstanceId = (String) context.getParameter(PROCESS_INSTANCE_ID);
            String localProcessName = (String) context.getParameter(PROCESS_NAME);
            String remoteProcessName = (String) context.getParameter(REMOTE_PROCESS_NAME);
            Map<String, Object> attributes = (Map<String, Object>) context.getParameter(MILESTONE_EVENT_ATTRIBUTES);
            boolean isTriggerRemoteProcess = false;

            String processName = localProcessName;
            String processInstanceId = localProcessInstanceId;
            
            // With a remote process configured, the event goes to that process instead, and the
            // local process name and instance id are added as event attributes.
            if (remoteProcessName != null) {
                processName = remoteProcessName;

                String remoteProcessInstanceId = (String) context.getParameter(REMOTE_PROCESS_INSTANCE_ID);
                processInstanceId = remoteProcessInstanceId;

                isTriggerRemoteProcess = true;
            }

            String milestoneMissedEventName = (String) context.getParameter(MILESTONE_MISSED_EVENT_NAME);
            String milestoneName = (String) context.getParameter(MILESTONE_NAME);
            // Unboxing needs the ISASYNC parameter to be present; constructTaskConfig always adds
            // it.
            boolean isAsync = (Boolean) context.getParameter(MILESTONE_EVENT_ISASYNC);
            
            MilestoneMissedEvent milestoneMissed =
                       new MilestoneMissedEvent(milestoneMissedEventName,
                                processInstanceId, processName, milestoneName);

            milestoneMissed.setAsync(isAsync);
            milestoneMissed.setChannel("DefaultInternalChannel");

            if (isTriggerRemoteProcess == true) {
                milestoneMissed.addAttribute(MILESTONE_MISSED_PROCESS_NAME, localProcessName);
                milestoneMissed.addAttribute(MILESTONE_MISSED_PROCESS_INSTANCE_ID, localProcessInstanceId);
            }
            
            if (attributes != null) {
                milestoneMissed.addAttributes(attributes);
            }
            
            if (logger.isInfoEnabled()) {
                logger.info(new StringBuilder("Dispatching milestone missed event: ")
                                    .append(milestoneMissed). 
                                append(" to process :").append(processInstanceId).toString());
            }
            
            // Failures are logged and swallowed, so execute returns normally.
            try {
                ProcessExecutionEngine.getInstance().run(milestoneMissed);
            } catch (ProcessExecutionException e) {
                logger.error("Unable to post milestone missed event", e);
            }
        }
    }
}
