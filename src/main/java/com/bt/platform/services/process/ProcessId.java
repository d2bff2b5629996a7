/*
 * Serializable value pairing a process name with an instance id. toString joins them with a colon,
 * so name Billing and id 17 print as Billing:17.
 */
package com.bt.platform.services.process;

import java.io.Serializable;

public class ProcessId implements Serializable
{

    String processName;
    String processInstanceId;

    public ProcessId(String procInstanceId, String procName) {
        processInstanceId = procInstanceId;
        processName = procName;
    }

    public String getProcessName()
    {
        return processName;
    }

    public String getProcessInstanceId()
    {
        return processInstanceId;
    }

    public String toString() {
        return processName + ":" + processInstanceId;
    }
}
