/*
 * A state change event that also carries a lazily created map of context attributes, plus a
 * transition action reference and repository location stored as ordinary event attributes. Callers
 * fill the context map with addCtxAttribute before the event is applied, and
 * updateProcessExecutionContext then copies each entry into the execution context. The context map
 * and the transition action definition list are transient, so serialization drops them, while the
 * two reference strings travel with the event attributes.
 */
package com.bt.platform.services.process.event;

import com.bt.platform.services.process.ProcessExecutionContext;
import com.bt.platform.services.process.config.TransitionActionDefinition;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationEvent extends StateChangeEvent {
   private static final long serialVersionUID = 1L;
   /**
    * Created on the first addCtxAttribute call and null until then; getCtxAttribute returns null
    * for any key while it is absent.
    */
   private transient Map<String, Object> ctxAttributes;
   private static final String ATTR_NAME_TA_REF_NAME = "_TA_REF_NAME";
   private static final String ATTR_NAME_TA_SET_REPO_LOC_NAME = "_TA_SET_REPO_LOC";
   private transient List<TransitionActionDefinition> taList;

   public NotificationEvent(String eventName, String processInstanceId, String processName, Object source) {
      super(eventName, processInstanceId, processName, source);
   }

   public NotificationEvent(String processInstanceId, String processName, Object source) {
      super(processInstanceId, processName, source);
   }
   
   public NotificationEvent(String processInstanceId, String processName, Object source, 
                            String taRefName, String taSetRepoLocation) {
      super(processInstanceId, processName, source);
      // Null arguments are skipped, so passing only one of the two leaves the other attribute
      // unset.
      setTransitionActionRef(taSetRepoLocation, taRefName);
   }

   public void addCtxAttribute(String key, Object value) {
      if(ctxAttributes == null) {
         ctxAttributes = new HashMap<String, Object>();
      }
     ctxAttributes.put(key, value);
   }

   public Object getCtxAttribute(String key) {
      return ctxAttributes != null ? ctxAttributes.get(key) : null;
   }
   
   public String getTransitionActionRef() {
      return  (String)getAttribute(ATTR_NAME_TA_REF_NAME);
   }

   
   public void setTransitionActionRef(String transitionActionRefName) {
      setTransitionActionRef(null, transitionActionRefName);
   }
   
   public String getTransitionActionSetRepositoryLocation() {
      return  (String)getAttribute(ATTR_NAME_TA_SET_REPO_LOC_NAME);
   }

   
   public void setTransitionActionRef(String taSetRepoLocation, String transitionActionRefName) {
      // Each value is stored only when non-null, so a null argument leaves any earlier value in
      // place.
      if(taSetRepoLocation != null) {
         addAttribute(ATTR_NAME_TA_SET_REPO_LOC_NAME, taSetRepoLocation);
      }
      if(transitionActionRefName != null) {
         addAttribute(ATTR_NAME_TA_REF_NAME, transitionActionRefName);
      }
   }

   public void setTransitionActionDefinitions(List<TransitionActionDefinition> taList) {
      this.taList = taList;
   }
   
   public List getTransitionActionDefinitions() {
      return taList;
   }
   
   public void updateProcessExecutionContext(ProcessExecutionContext ctx) {
      if(ctxAttributes != null) {
         // Nothing is copied when addCtxAttribute was never called.
         for(String key : ctxAttributes.keySet()) {
            ctx.addAttribute(key, ctxAttributes.get(key));
         }
      }
   }
}
