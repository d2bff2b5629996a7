/*
 * Remote entry points into the process engine: one runs a single event, and the other notifies the
 * engine's event queues for a batch of processes. notifyEventQueue expects each list item to be an
 * Object[] whose first element is a ProcessId and whose second is a Long event object id.
 */
package com.bt.platform.services.process.ejb;

import com.bt.platform.services.business.ejb.AbstractBusinessServiceBean;
import com.bt.platform.services.process.ProcessExecutionException;
import com.bt.platform.services.process.ProcessId;
import com.bt.platform.services.process.RemoteProcessExecutionService;
import com.bt.platform.services.process.event.Event;
import com.bt.platform.services.process.impl.ProcessExecutionEngine;
import com.bt.platform.utils.logger.Logger;

import java.util.ArrayList;

public class ProcessExecutionServiceBean extends AbstractBusinessServiceBean implements RemoteProcessExecutionService {
    private static Logger logger = Logger.getLogger(ProcessExecutionServiceBean.class);
    
    public void dispatchEvent(Event event) throws ProcessExecutionException {
        if(logger.isDebugEnabled()){
            logger.debug("Processing remote event: " + event);
        }
        
    	ProcessExecutionEngine.getInstance().run(event);
    }
    
    /**
     * A wrong element type, a null id or a shorter array fails with a runtime exception on that
     * item, after the earlier items were already notified.
     */
    public void notifyEventQueue(ArrayList processes){
        for(int i = 0; i < processes.size(); i++){
            Object[] processDetails = (Object[])processes.get(i);
            
            ProcessId processId = (ProcessId)processDetails[0];
            long eventObjectId = ((Long)processDetails[1]);
            ProcessExecutionEngine.getInstance().notifyEventQueue(eventObjectId, processId.getProcessName(), processId.getProcessInstanceId());
        }
    }
}
