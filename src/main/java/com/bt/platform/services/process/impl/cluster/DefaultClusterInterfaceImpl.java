/*
 * Records in JNDI which server holds each running process, so that other nodes can send events to
 * it. advertise binds a name built from the process name and instance id to this server's listen
 * URL. retract removes that binding. lookup gives back a RemoteProcessStub that resolves the same
 * name to reach the owning node. All of these go through the naming context that RemoteProcessStub
 * holds, and every naming failure is logged and rethrown as ProcessExecutionException.
 */
package com.bt.platform.services.process.impl.cluster;

import com.bt.platform.services.process.Process;
import com.bt.platform.services.process.ProcessExecutionException;
import com.bt.platform.services.process.RemoteProcessRef;
import com.bt.platform.utils.config.server.ServerMBean;
import com.bt.platform.utils.config.server.ServerMBeanC;
import com.bt.platform.utils.logger.Logger;

class DefaultClusterInterfaceImpl implements ClusterInterface{
	            private static Logger logger = Logger.getLogger(DefaultClusterInterfaceImpl.class);
	            private static ServerMBean serverMBean = new ServerMBeanC("config.ServerMBean","platform.server.ServerMBean");
	
	            public void advertise(Process process)throws ProcessExecutionException{
	                        try{
	                                    // Binding again under a name that is already bound fails
	                                    // through the naming context, and advertise wraps that
	                                    // failure in ProcessExecutionException.
	                                    RemoteProcessStub.localCtx.bind(getNodeLookupName(process),serverMBean.getServerListenUrl());
	                        }catch(Exception e){
	                                    logger.error("Process bind failed",e);
	                                    throw new ProcessExecutionException(e,"Process bind failed");
	                        }
	            }
	            
	            public void retract(Process process)throws ProcessExecutionException{
	                        try{
	                                    RemoteProcessStub.localCtx.unbind(getNodeLookupName(process));
	                        }catch(Exception e){
	                                    logger.error("Unable to unbind process",e);
	                                    throw new ProcessExecutionException(e,"Unable to unbind process");
	                        }
	            }
	            
	            /**
	             * No lookup happens until connect runs, and connect throws if the process was
	             * never advertised.
	             */
	            public RemoteProcessRef lookup(String processName,String processInstanceId)throws ProcessExecutionException{
	                        RemoteProcessStub ref = new RemoteProcessStub();
	                        ref.connect(processName,processInstanceId);
	                        return ref;
	            }
	            
	            
	            /**
	             * This must build exactly the name RemoteProcessStub.connect builds, or lookups
	             * won't find advertised processes; for process "order.flow" with id "42" the
	             * result is "Process-order_flow-42".
	             */
	            private String getNodeLookupName(Process process){
	                    String processName = process.getProcessDefinition().getProcessName();
	                    String processInstanceId = process.getProcessInstanceId();
	                    String nodelookupName = new StringBuilder("Process-").append(processName).append("-").append(processInstanceId).toString();
	                    nodelookupName = RemoteProcessStub.pattern.matcher(nodelookupName).replaceAll("_");
	                    return nodelookupName;
	            }
}
