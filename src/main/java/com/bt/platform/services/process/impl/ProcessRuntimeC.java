package com.bt.platform.services.process.impl;

import com.bt.platform.domain.model.AuditableEntityC;
import com.bt.platform.services.exceptions.FinderException;
import com.bt.platform.services.persistence.PersistenceService;
import com.bt.platform.services.persistence.Query;
import com.bt.platform.services.persistence.QueryC;
import com.bt.platform.services.process.EventRuntime;
import com.bt.platform.services.process.MilestoneRuntime;
import com.bt.platform.services.process.ModelEntry;
import com.bt.platform.services.process.ProcessRuntime;
import com.bt.platform.services.process.StateModel;
import com.bt.platform.services.process.StateTransitionRuntime;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Implementation for @see ProcessRuntime
 * 
 * 
 */
public class ProcessRuntimeC extends

        AuditableEntityC implements ProcessRuntime {

    /**
     * Status codes persisted as strings; isAlive treats both STATUS_ALIVE and STATUS_SUSPENDED as
     * alive, so only STATUS_DEAD ends a process.
     */
    public static final String STATUS_ALIVE = "1";

    public static final String STATUS_DEAD = "0";

    public static final String STATUS_SUSPENDED = "S";

    private String processName;

    private String processInstanceId;

    /**
     * A new instance starts alive, so a freshly built process reports isAlive true before any
     * status is set.
     */
    private String status = STATUS_ALIVE;

    private Set<StateTransitionRuntime> stateTransitions;

    private StateTransitionRuntime lastStateTransition;

    private MilestoneRuntime milestone;

    private Set<ModelEntry> modelEntries;

    /**
     * Lazily built index from event object id to transition, filled on the first
     * getStateTransition call and never rebuilt afterwards.
     */
    private Map<Long, StateTransitionRuntime> stateTransitionsByEventId;

    private ProcessRuntime parent;

    private StateModel stateModel;

    /**
     * Only read and written inside this package; the flag itself is never consulted here.
     */
    private boolean isStaleCheckRequired;

    /**
     * Set only by setAlive; when true, getUpdateQuery also writes status and the milestone end
     * date and durations.
     */
    private boolean isStatusModified;

    /**
     * The transition to persist on the next update; unlike lastStateTransition it is what
     * getUpdateQuery writes.
     */
    private StateTransitionRuntime modifiedStateTransition;

    private static final String UPDATE_QUERY = "UPDATE com.bt.platform.services.process.impl.ProcessRuntimeC set ";

    /**
     * Default constructor.
     */
    public ProcessRuntimeC() {
        // NO OP
    }

    /**
     * Constructor
     * 
     * @param processInstanceId the instance id for the process
     */
    public ProcessRuntimeC(final String processInstanceId) {
        this.processInstanceId = processInstanceId;
    }

    /**
     * Returns the name of the process
     * 
     * @return name of the process
     */
    @Override
    public String getProcessName() {
        return processName;
    }

    /**
     * Returns the process instance id
     * 
     * @return process instance id
     */
    @Override
    public String getProcessInstanceId() {
        return processInstanceId;
    }

    /**
     * Gets the latest state transition
     * 
     * @return latest state transition
     */
    @Override
    public StateTransitionRuntime getLastStateTransition() {
        return lastStateTransition;
    }

    /**
     * Sets the latest state transition
     * @param stateTransition
     */
    public void setLastStateTransition(
            final StateTransitionRuntime stateTransition) {
        this.lastStateTransition = stateTransition;
    }

    /**
     * Sets the latest modified state transition information.
     * Does not persist state. Will be used to construct update query.
     * @param stateTransition
     */
    public void setModifiedLastStateTransition(
            final StateTransitionRuntime stateTransition) {
        // A null argument clears the pending update but keeps the current lastStateTransition.
        this.modifiedStateTransition = stateTransition;
        if (modifiedStateTransition != null)
            this.lastStateTransition = modifiedStateTransition;
    }

    /**
     * Sets the processInstanceId.
     * 
     * @param processInstanceId
     *            The processInstanceId to set
     */
    public void setProcessInstanceId(final String processInstanceId) {
        this.processInstanceId = processInstanceId;
    }

    /**
     * Sets the processName.
     * 
     * @param processName
     *            The processName to set
     */
    public void setProcessName(final String processName) {
        this.processName = processName;
    }

    /**
     * @return the parent
     */
    @Override
    public ProcessRuntime getParentProcess() {
        return parent;
    }

    /**
     * @param parent the parent to set
     */
    public void setParentProcess(final ProcessRuntime parent) {
        this.parent = parent;
    }

    /**
     * @param modelEntry
     */
    public void addModelEntry(final ModelEntry modelEntry) {
        // The set is created on first add; a TreeSet needs entries that are mutually comparable,
        // or add throws ClassCastException.
        if (modelEntries == null) 
            modelEntries = new TreeSet<ModelEntry>();
        modelEntries.add(modelEntry);
    }

    /**
     * @return the modelEntries
     */
    @Override
    public Set<ModelEntry> getModelEntries() {
        return modelEntries;
    }

    /**
     * @param entries the modelEntries to set
     */
    public void setModelEntries(final Set<ModelEntry> entries) {
        this.modelEntries = entries;
    }

    /**
     * Built from the model entries on first call and cached; later calls refresh the cached
     * model's context instead. Returns null while no entries exist, and the cast assumes any model
     * set through setStateModel is a StateModelC.
     */
    @Override
    public StateModel getStateModel() {
        if (stateModel == null) {
            if (modelEntries != null)
                stateModel = new StateModelC(modelEntries);
        } else {
            ((StateModelC) stateModel).updateContext();
        }
        return stateModel;
    }

    public void setStateModel(final StateModel model) {
        this.stateModel = model;
    }

    
    
    /**
     * Removes all model entries, if any.
     */
    public void clearModelEntries() {
        if (modelEntries != null)
            modelEntries.clear();
    }



    /**
     * @return isAlive
     */
    @Override
    public boolean isAlive() {
        // Status is alive or suspended, return true
        return (STATUS_ALIVE.equals(status) || STATUS_SUSPENDED.equals(status));
    }

    /**
     * @param isAlive
     */
    public void setAlive(final boolean isAlive) {
        if (isAlive)
            setStatus(STATUS_ALIVE);
        else
            setStatus(STATUS_DEAD);
        // Marking the status as modified makes the next update query persist status and milestone
        // accounting; setSuspended and setStatus do not set this flag.
        isStatusModified = true;
    }

    /**
     * @return isSuspended
     */
    @Override
    public boolean isSuspended() {
        return (STATUS_SUSPENDED.equals(status));
    }

    /**
     * Suspending or resuming does not mark the status modified, so the status change alone is not
     * written by getUpdateQuery.
     */
    @Override
    public void setSuspended(final boolean suspend) {
        if (suspend)
            setStatus(STATUS_SUSPENDED);
        else
            setStatus(STATUS_ALIVE);
    }

    /**
     * @return status
     */
    @Override
    public String getStatus() {
        return status;
    }

    /**
     * @param status
     */
    public void setStatus(final String status) {
        this.status = status;
    }

    /**
     * @return milestone
     */
    @Override
    public MilestoneRuntime getMilestone() {
        return milestone;
    }

    /**
     * @param milestone
     */
    public void setMilestone(final MilestoneRuntime milestone) {
        this.milestone = milestone;
    }

    /**
     * @return stateTransitions
     */
    @Override
    public Set<StateTransitionRuntime> getStateTransitions() {
        return stateTransitions;
    }

    /**
     * @param stateTransitions
     */
    public void setStateTransitions(
            final Set<StateTransitionRuntime> stateTransitions) {
        this.stateTransitions = stateTransitions;
    }

    /**
     * @param event
     * @return StateTransitionRuntime
     */
    @Override
    public StateTransitionRuntime getStateTransition(final EventRuntime event) {
        // Read before the map check, so a null event throws NullPointerException even when there
        // are no transitions.
        long objectId = event.getObjectId();
        // The map is built only once; transitions added to the set later are not indexed. If two
        // transitions share an event id, the last one iterated wins. With no transition set, the
        // map stays null and every lookup returns null.
        if (stateTransitionsByEventId == null) {
            synchronized (this) {
                if (stateTransitions != null) {
                    stateTransitionsByEventId = new HashMap<Long,StateTransitionRuntime>();
                    StateTransitionRuntime stRuntime = null;
                    for (Iterator<StateTransitionRuntime> it = stateTransitions
                            .iterator(); it.hasNext();) {
                        stRuntime = it.next();
                        stateTransitionsByEventId.put(stRuntime.getEvent()
                                .getObjectId(), stRuntime);
                    }
                }
            }
        }
        return stateTransitionsByEventId != null ? stateTransitionsByEventId
                .get(Long.valueOf(objectId)) : null;
    }

    
    /**
     * @return the isStaleCheckRequired
     */
    boolean isStaleCheckRequired() {
        return isStaleCheckRequired;
    }
    
    /**
     * @param isStaleCheckRequired the isStaleCheckRequired to set
     */
    void setStaleCheckRequired(final boolean isStaleCheckRequired) {
        this.isStaleCheckRequired = isStaleCheckRequired;
    }
    
    /**
     * 
     * @param persistenceService
     * @return false only if the persisted last modified timestamp equals this one
     * @throws FinderException
     */
    boolean isStale(final PersistenceService persistenceService) throws FinderException {
        // Returns true when no row is found, so a missing row counts as stale.
        Query query = new QueryC("select processRuntime.lastModifiedTimestamp " +
                "from com.bt.platform.services.process.impl.ProcessRuntimeC processRuntime where objectId = :processId",
                "processId",  Long.valueOf(objectId));
        List results = persistenceService.fetch(query);
        if (results != null && results.size() > 0) {
            Calendar lastModifiedTime = (Calendar) results.get(0);
            // Compares with compareTo, so two timestamps for the same instant but in different
            // time zones still match.
            if (lastModifiedTimestamp.compareTo(lastModifiedTime) == 0) {
                return false;
            }
        }
        return true;
    }
    
    
    /**
     * Creates and returns the query to update the process runtime.
     * 
     * @return the query that can be executed (or added to batch) to update the process.  null is returned if there is nothing to update.
     */
    public Query getUpdateQuery() {
        // Returns null only when there is no pending transition, no status change, no model
        // entries and an unmodified milestone. The cast assumes milestone is a non-null MilestoneRuntimeC.
        if (modifiedStateTransition == null && !isStatusModified &&
                ((modelEntries == null || modelEntries.size() == 0) 
                        && !((MilestoneRuntimeC) milestone).isModified())) {
            return null;
        }
        StringBuilder updateStr = new StringBuilder(UPDATE_QUERY);
        Map<String, Object> updateParameters = new HashMap<String, Object>(8);
        // The timestamp is always written, so every non-null query touches at least
        // lastModifiedTimestamp.
        updateParameters.put("lastModifiedTimestamp", lastModifiedTimestamp);
        updateStr.append(" lastModifiedTimestamp = :lastModifiedTimestamp");
        
        if (modifiedStateTransition != null) {
            updateParameters.put("lastStateTransition", modifiedStateTransition);
            updateStr.append(", lastStateTransition = :lastStateTransition");
        }
        if (isStatusModified) {
            // Accounting only when process is suspended or dead.  So changes to milestone should be accounted only when status is changed. 
            updateStr.append(", status = :status, milestone.endDate = :endDate, milestone.businessDuration = :businessDuration, " +
                    "milestone.missedDuration = :missedDuration");
            updateParameters.put("status", status);
            updateParameters.put("endDate", milestone.getEndDate());
            updateParameters.put("businessDuration", milestone.getBusinessDuration());
            updateParameters.put("missedDuration", milestone.getMissedDuration());
        } 
        // A start-date change takes precedence: when it is set, the suspend duration is not
        // written in the same query.
        if (((MilestoneRuntimeC) milestone).isModified()) {
            // no need to update end date business and missed duration in this case
            if (((MilestoneRuntimeC) milestone).isStartDateModified()) {
                updateStr.append(", milestone.startDate = :startDate ");
                updateParameters.put("startDate", milestone.getStartDate());
            } else { // suspend duration
                updateStr.append(", milestone.suspendDuration = :suspendDuration ");
                updateParameters.put("suspendDuration", milestone.getSuspendDuration());
            }
        }
        
        // Set the where condition
        updateStr.append(" where objectId = :processId");
        // The update is keyed on this entity's objectId, just as the staleness query is.
        updateParameters.put("processId", objectId);
        
        // query has update string, add parameter objects
        return new QueryC(updateStr.toString(), updateParameters);
    }
}
