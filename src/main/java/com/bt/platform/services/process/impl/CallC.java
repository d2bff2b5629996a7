/*
 * Call node that runs another process synchronously. execute builds a StateChangeEvent aimed at
 * the process and instance named in the definition and tags it with the caller's instance id and
 * process name. It adds an optional request and attribute maps taken from the current context,
 * runs the event through the engine and stores the reply in the context under "_Response". enter
 * and exit first run the inherited transition actions and then fire a notification when the owning
 * ProcessC has a listener defined.
 */
package com.bt.platform.services.process.impl;

import com.bt.platform.services.process.Call;
import com.bt.platform.services.process.ProcessChangeEventData;
import com.bt.platform.services.process.ProcessExecutionException;
import com.bt.platform.services.process.ProcessId;
import com.bt.platform.services.process.config.CallNodeDefinitionC;
import com.bt.platform.services.process.config.NodeDefinition;
import com.bt.platform.services.process.config.TransitionDefinition;
import com.bt.platform.services.process.event.StateChangeEvent;

import java.io.Serializable;
import java.util.Map;

public class CallC extends AbstractProcessNode
        implements Call {
    private static final String CALLER_PROCESS = "_CallerProcess";
    private static final String NOTIFY_RESPONSE = "_Response";

    public CallC(NodeDefinition nodeDef, com.bt.platform.services.process.Process process) {
        super(nodeDef, process);
    }

    public void enter() throws ProcessExecutionException {
        // The transition actions run before the notification, so listeners are told only after the
        // enter actions have succeeded.
        super.enter();
        fireCallNotificationEvent("com.bt.platform.services.process.event.CallEnterNotificationEvent");
    }

    public void execute() throws ProcessExecutionException {
        CallNodeDefinitionC callDef = (CallNodeDefinitionC) this.nodeDef;
        invokeProcess(callDef);
    }

    public void exit() throws ProcessExecutionException {
        super.exit();
        fireCallNotificationEvent("com.bt.platform.services.process.event.CallExitNotificationEvent");
    }

    public TransitionDefinition getNextTransition() {
        return ((CallNodeDefinitionC) this.nodeDef).getNextTransitionDefinition();
    }

    private void invokeProcess(CallNodeDefinitionC nodeDef)
            throws ProcessExecutionException {
        String eventName = nodeDef.getEventName();
        String processName = nodeDef.getProcessName();
        String processInstanceId = nodeDef.getProcessInstanceId();
        // The caller's identity travels in the event, built from the owning process instance id
        // and its definition's process name.
        ProcessId caller = new ProcessId(getProcess().getProcessInstanceId(),
                getProcess().getProcessDefinition().getProcessName());

        StateChangeEvent event = new StateChangeEvent(eventName, processInstanceId, processName, caller);

        // The event is sent on the internal channel, may not be resubmitted and is not persisted.
        event.setChannel("DefaultInternalChannel");
        event.setAllowResubmission(false);
        event.setPersistent(false);

        String requestName = nodeDef.getRequestAttributeName();
        if (requestName != null) {
            Object req = getProcessExecutionContext().getAttribute(requestName);

            // The named attribute must be Serializable or null; any other type throws
            // ClassCastException.
            event.setRequest((Serializable) req);
        }
        String initialCtxAttrsName;
        Map ctxAttrs;
        Map attrs;
        if ((initialCtxAttrsName = nodeDef.getInitialCtxAttributesName()) != null) {
            ctxAttrs = (Map) getProcessExecutionContext().getAttribute(initialCtxAttrsName);

            // The whole context-attribute map goes under a single key, whereas the event
            // attributes below are merged in one by one.
            event.addAttribute("_ProcessContextAttributes", ctxAttrs);
        }
        String eventAttrsName;
        if ((eventAttrsName = nodeDef.getEventAttributesName()) != null) {
            attrs = (Map) getProcessExecutionContext().getAttribute(eventAttrsName);

            event.addAttributes(attrs);
        }

        // With async turned off and wait turned on, the reply is read straight after run returns.
        event.setAsync(false);
        event.setWait(true);
        ProcessExecutionEngine.getInstance().run(event);

        getProcessExecutionContext().addAttribute("_Response", event.getReply());
    }

    private void fireCallNotificationEvent(String eventName) {
        // Event data is built only when the owning ProcessC reports that a listener is defined.
        boolean isDefined = ((ProcessC) getProcess()).isListenerDefined;
        if (isDefined) {
            CallEventData eventData = new CallEventData();
            eventData.processChangeEventName = eventName;
            eventData.callNodeName = getName();
            ProcessManager.getInstance().fireProcessChangeEvent(eventData);
        }
    }

    /**
     * The outer class sets the fields directly; the node type is always "Call".
     */
    public static class CallEventData implements ProcessChangeEventData {
        private String processChangeEventName;
        private String callNodeName;

        public String getNodeName() {
            return this.callNodeName;
        }

        public String getNodeType() {
            return "Call";
        }

        public String getProcessChangeEventName() {
            return this.processChangeEventName;
        }
    }
}
