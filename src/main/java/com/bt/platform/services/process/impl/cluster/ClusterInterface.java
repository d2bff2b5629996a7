/*
 * Makes a process reachable from other cluster nodes under its name and instance id, withdraws it,
 * and builds a reference to a process held on another node.
 */
package com.bt.platform.services.process.impl.cluster;

import com.bt.platform.services.process.Process;
import com.bt.platform.services.process.ProcessExecutionException;
import com.bt.platform.services.process.RemoteProcessRef;

public interface ClusterInterface{
            
            public void advertise(Process process)throws ProcessExecutionException;
            public void retract(Process process)throws ProcessExecutionException;
            public RemoteProcessRef lookup(String processName,String processInstanceId)throws ProcessExecutionException;
            
}
