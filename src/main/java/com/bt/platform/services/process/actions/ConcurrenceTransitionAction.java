/*
 * Runs the composite action's child transition actions on asynchronous tasks, blocks until they
 * finish, then copies their results into the shared process context. With a CollectionVariable
 * parameter (a Map, Collection or array), one task per element runs the whole child list and sees
 * that element's key, value or index as rule attributes. Without it, each child definition runs
 * alone on its own task. Each task adds itself to a list shared with the caller and notifies under
 * that list's lock. The caller waits on the same lock until every task, or MofN of them, has
 * reported, then merges their attributes and exceptions.
 */
package com.bt.platform.services.process.actions;

import com.bt.platform.services.process.ProcessExecutionContext;
import com.bt.platform.services.process.ProcessExecutionException;
import com.bt.platform.services.process.config.TransitionActionDefinition;
import com.bt.platform.services.process.event.Event;
import com.bt.platform.services.process.impl.ExecuteCompositeTransitionAction;
import com.bt.platform.services.process.impl.ProcessExecutionEngine;
import com.bt.platform.services.rules.RuleExecutionContext;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class ConcurrenceTransitionAction extends ExecuteCompositeTransitionAction {
    private final static String PARAM_MOFN = "MofN";
    public void executeAction(Event event) throws ProcessExecutionException {
        Object collection=getParameterValue("CollectionVariable");
        List<TransitionActionDefinition> transitionDefinitionList=getTransitionActionDefinitions();
        List<ConcurrentTransitionExecutorTask> finishedTaskList=new ArrayList<ConcurrentTransitionExecutorTask>();
        int taskCount=-1;
        // Task names start at Task_1, and collection indexes use count-1, so they start at 0.
        int count=1;
        // Defaults to -1. Any value of zero or less turns off the early stop, so the caller waits
        // for every task.
        int mOfN=getParameterValue(PARAM_MOFN,-1);
        if(collection!=null){
            if(collection instanceof Map){
                // Each map entry becomes one task that gets the entry's key and value but no
                // index.
                taskCount = ((Map)collection).size();
                Iterator iterator=((Map)collection).entrySet().iterator();
                while(iterator.hasNext()){
                    Map childInheritedAttributes=new HashMap(2);
                    Map.Entry entry=(Map.Entry)iterator.next();
                    Object key=entry.getKey();
                    childInheritedAttributes.put("_concurrenceCollectionKey",key);
                    childInheritedAttributes.put("_concurrenceCollectionValue",entry.getValue());
                    String taskName="Task_"+count++;
                    submitConcurrenceTask(transitionDefinitionList, finishedTaskList, taskName, childInheritedAttributes);
                }
            }else if(collection instanceof Collection){
                Iterator iterator=((Collection)collection).iterator();
                // For a list [a, b], task Task_1 gets value a with index 0, and Task_2 gets value
                // b with index 1.
                taskCount = ((Collection)collection).size();
                while(iterator.hasNext()){
                    Map childInheritedAttributes=new HashMap(2);
                    Object val=iterator.next();
                    childInheritedAttributes.put("_concurrenceCollectionValue",val);
                    childInheritedAttributes.put("_concurrenceCollectionIndex",count-1);
                    String taskName="Task_"+count++;
                    submitConcurrenceTask(transitionDefinitionList, finishedTaskList, taskName, childInheritedAttributes);
                }
            }else if(collection.getClass().isArray()){
                // The array is read through reflection, so primitive arrays work as well; the
                // index is i, from 0.
                taskCount = Array.getLength(collection);
                for(int i=0;i<taskCount;i++){
                    Object item=Array.get(collection,i);
                    Map childInheritedAttributes=new HashMap(2);
                    childInheritedAttributes.put("_concurrenceCollectionIndex",i);
                    childInheritedAttributes.put("_concurrenceCollectionValue",item);
                    String taskName="Task_"+count++;
                    submitConcurrenceTask(transitionDefinitionList, finishedTaskList, taskName, childInheritedAttributes);
                }
            }else{
                // Other types fail here before any task is submitted for them.
                throw new IllegalArgumentException("Invalid collection type "+collection);
            }
        }else{
            // With no collection, each definition gets its own task. It is named after the
            // definition, or Task_n when unnamed, where n counts only unnamed ones. For
            // definitions A, unnamed and B, the tasks are A, Task_1 and B.
            taskCount=transitionDefinitionList.size();
            // The list is replaced before any task is submitted, so every task reports into this
            // instance.
            finishedTaskList=new ArrayList<ConcurrentTransitionExecutorTask>(transitionDefinitionList.size());
            for(TransitionActionDefinition actionDefinition:transitionDefinitionList){
                List<TransitionActionDefinition> tempActionDefList=new ArrayList<TransitionActionDefinition>(1);
                tempActionDefList.add(actionDefinition);
                String taskName=actionDefinition.getName();
                if(taskName==null){
                    taskName="Task_"+count++;
                }
                submitConcurrenceTask(tempActionDefList, finishedTaskList,taskName,null);
            }
        }

        // Tasks may already have finished before this point; counting them under the lock catches
        // them. A later notify cannot be lost, because a task must take this same lock to add
        // itself. With an empty collection, taskCount is 0, the loop is skipped and nothing is
        // merged.
        synchronized(finishedTaskList){
            int finishedTaskCount=finishedTaskList.size();
            while(finishedTaskCount<taskCount){
                // Once MofN tasks have finished, the wait stops; tasks still running keep going and
                // are left out of the merge.
                if(mOfN>0 && finishedTaskCount>=mOfN){
                    break;
                }
                try {
                    // Only this thread can wait on this local list, so the single notify per task
                    // reaches it. Each wake-up re-reads the size, so a spurious wake-up just
                    // loops.
                    finishedTaskList.wait();
                } catch (InterruptedException e) {
                    throw new ProcessExecutionException(e,"Interrupted exception while waiting for child task to complete");
                }
                finishedTaskCount=finishedTaskList.size();
            }
            // This merges only the tasks that had finished when the wait ended; the lock is held
            // so that, with MofN, the list cannot grow while merging runs.
            mergeChildAttributes(finishedTaskList);
        }
    }

    /**
     * Copies results in finishing order, so when several tasks set the same key, the last one to
     * finish wins. A task's exception does not stop the parent. It is stored under
     * _ProcessException plus the task name, for example _ProcessExceptionTask_2.
     */
    private void mergeChildAttributes(List<ConcurrentTransitionExecutorTask> finishedTaskList){
        ProcessExecutionContext processCtx=getProcessExecutionContext();
        for(ConcurrentTransitionExecutorTask task:finishedTaskList){
            Map childAttrs=task.mergeAttributes;
            if(childAttrs!=null){
                Iterator it=childAttrs.entrySet().iterator();
                while(it.hasNext()){
                    Map.Entry entry=(Map.Entry)it.next();
                    processCtx.addAttribute((String)entry.getKey(),entry.getValue());
                }
            }
            if(task.exception!=null){
                processCtx.addAttribute("_ProcessException"+task.name,task.exception);
            }
        }
    }

    private void submitConcurrenceTask(List<TransitionActionDefinition> transitionDefinitionList, List<ConcurrentTransitionExecutorTask> finishedTaskList, String taskName, Map<String,Object> childAttributes) {
        ProcessExecutionContext processExecutionContext = getProcessExecutionContext();
        String processName=processExecutionContext.getCurrentProcessName();
        // The process and rule contexts are captured here on the submitting thread, so the task
        // can run against them on another thread.
        ConcurrentTransitionExecutorTask concurrentExecutor=new ConcurrentTransitionExecutorTask(this, transitionDefinitionList, processExecutionContext, RuleExecutionContext.current(),finishedTaskList,taskName,childAttributes);
        submitAsyncTask(concurrentExecutor,processName);
    }

    /**
     * Delegates unchanged to the composite implementation; the nested task calls it through the
     * outer instance.
     */
    protected void executeTransitionActions(List<TransitionActionDefinition> transitionActionDefs, ProcessExecutionContext context, RuleExecutionContext ruleCtx) throws ProcessExecutionException {
        super.executeTransitionActions(transitionActionDefs, context, ruleCtx);
    }

    static class ConcurrentTransitionExecutorTask implements Callable, Runnable{
        private List<TransitionActionDefinition> transitionActionDefinitions;
        private ConcurrenceTransitionAction outer;
        private ProcessExecutionContext context;
        private RuleExecutionContext ruleCtx;
        private com.bt.platform.services.process.Process currentProcess;
        private String name;
        /**
         * Stays null unless the child actions completed and left _ParentTaskAttributes in the
         * process context.
         */
        private Map<String,Object> mergeAttributes=null;
        private List<ConcurrentTransitionExecutorTask> finishedTasks;
        /**
         * Set by call when the actions throw, or by run when call rethrows.
         */
        private Exception exception;
        private Map<String,Object> childAttributes;

        public ConcurrentTransitionExecutorTask(ConcurrenceTransitionAction outer, List<TransitionActionDefinition> transitionActionDefinitions, ProcessExecutionContext context, RuleExecutionContext ruleCtx, List<ConcurrentTransitionExecutorTask> finishedTasks, String name, Map<String, Object> childAttributes) {
            this.transitionActionDefinitions = transitionActionDefinitions;
            this.outer = outer;
            this.context = context;
            this.ruleCtx = ruleCtx;
            // Read at construction, on the submitting thread; it is used only to name the worker
            // thread.
            this.currentProcess = context.getCurrentProcess();
            this.name=name;
            this.finishedTasks=finishedTasks;
            this.childAttributes=childAttributes;
        }

        public void run() {
            Thread t=Thread.currentThread();
            String threadName=t.getName();
            try{
                // The thread is named process-Async-taskname while the task runs. The finally
                // block restores the old name, so the thread does not keep this task's name
                // afterwards.
                t.setName(new StringBuilder(currentProcess.toString()).append("-Async-").append(name).toString());
                call();
            }catch(Exception e){
                // run swallows the failure after recording and logging it, because call has
                // already reported the task as finished.
                exception=e;
                logger.error("Exception in ConcurrentTransitionExecutor",e);
            }finally {
                t.setName(threadName);
            }
        }

        public Object call() throws Exception {
            try{
                if(childAttributes!=null){
                    // Element attributes and the task name are added to the rule context before
                    // the actions run, so rules in the child actions can read them.
                    RuleExecutionContext.addAttributes(childAttributes);
                }
                RuleExecutionContext.addAttribute("_concurrenceChildTaskName",name);
                outer.executeTransitionActions(transitionActionDefinitions, context, ruleCtx);
                mergeAttributes=(Map<String,Object>)outer.getProcessExecutionContext().getAttribute("_ParentTaskAttributes");
            }catch(Exception e){
                exception=e;
                throw e;
            }finally{
                // Resetting the context and reporting the task happen in finally, so a failing
                // task still wakes the waiting parent instead of leaving it blocked.
                ProcessExecutionEngine.resetCurrentContext();
                synchronized(finishedTasks){
                    finishedTasks.add(this);
                    finishedTasks.notify();
                }
            }
            return null;
        }
    }
}
