/*
 * Carries one debug operation name plus string parameters between the debug client and server. The
 * constants are the names the request processor matches. Parameters carry values such as a line
 * number, file name, expression or variable path.
 */
package com.bt.platform.services.tools;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents a simple Debug request
 */
public class DebugRequest implements Serializable {

    /**
     * Names are matched by exact, case-sensitive string comparison, so any other value reaches the
     * processor's fallback branch.
     */
    public static final String ADD_BREAKPOINT_OP = "AddBreakpoint";

    public static final String REMOVE_BREAKPOINT_OP = "RemoveBreakpoint";

    public static final String REMOVEALL_BREAKPOINT_OP = "RemoveAllBreakpoint";

    public static final String CHANGE_BREAKPOINT_STATUS_OP = "ChangeBreakpointStatus";

    public static final String ADD_WATCH_OP = "AddWatch";

    public static final String REMOVE_WATCH_OP = "RemoveWatch";

    public static final String REMOVEALL_WATCH_OP = "RemoveAllWatch";

    public static final String EVALUATE_EXPRESSION = "EvaluateExpression";

    public static final String STEP_OP = "Step";

    public static final String RESUME_OP = "Resume";

    public static final String TERMINATE_OP = "Terminate";

    public static final String DISCONNECT_OP = "Disconnect";

    public static final String CONNECT_OP = "Connect";

    public static final String GET_CHILD_VALUES = "GetChildValues";

    //request operation
    private String operation;

    //request parameters
    private Map<String, String> parameters = new HashMap<String, String>();

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    /**
     * Replaces the map reference itself, so later addParameter calls write into the caller's map;
     * after setParameters(null), addParameter throws NullPointerException.
     */
    public void setParameters(Map<String, String> params) {
        this.parameters = params;
    }

    /**
     * A repeated name overwrites the earlier value, as HashMap.put does.
     */
    public void addParameter(String name, String value) {
        parameters.put(name, value);
    }

}
