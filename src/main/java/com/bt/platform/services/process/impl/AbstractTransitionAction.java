/*
 * Base class for transition actions that evaluates the parameters declared in a definition with an
 * expression evaluator and offers typed lookups over the results. There are two modes. With
 * evaluate-once, values go into a shared map that is built lazily under double-checked locking and
 * then reused. Otherwise, values are evaluated again on every call into a map held by the current
 * ProcessExecutionContext. ParameterMap sends each lookup to the right map. The class also offers
 * helpers that post events or submit async tasks to ProcessExecutionEngine under the current
 * process name.
 */
package com.bt.platform.services.process.impl;

import com.bt.platform.services.process.ProcessExecutionContext;
import com.bt.platform.services.process.ProcessExecutionException;
import com.bt.platform.services.process.TransitionAction;
import com.bt.platform.services.process.config.TransitionActionDefinition;
import com.bt.platform.services.process.event.Event;
import com.bt.platform.services.rules.RuleExecutionContext;
import com.bt.platform.services.rules.expression.ExpressionEvaluator;
import com.bt.platform.utils.config.DynamicPropertyDescriptorMBean;
import com.bt.platform.utils.config.MBeanManager;
import com.bt.platform.utils.logger.Logger;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractTransitionAction
  implements TransitionAction
{
  /**
   * Is null until the first evaluateParameters call, so the getters below need that call first.
   * The field is volatile so that the double-checked build publishes only a fully filled map.
   */
  private volatile Map<String, Object> parameters;
  protected TransitionActionDefinition transitionActionDef;
  private static final int DEFAULT_PARAM_SIZE = 4;
  private static final String PROPERTY_FILE_NAME = "PropertyFileName";
  protected static final Logger logger = Logger.getLogger(AbstractTransitionAction.class);

  public void init()
  {
  }

  public Object getParameterValue(String name)
  {
    // The lookup goes through ParameterMap.get, so in per-evaluation mode a value in the context
    // map wins over one in the shared map.
    return this.parameters.get(name);
  }

  public Object getParameterValue(String name, Object defVal) {
    Object val = this.parameters.get(name);
    return val != null ? val : defVal;
  }

  public String getParameterValueAsString(String name) {
    Object val = getParameterValue(name);
    if (val != null) {
      return val.toString();
    }
    return null;
  }

  public boolean getParameterValue(String name, boolean defaultValue) {
    Object val = getParameterValue(name);
    if (val != null) {
      // The value is cast directly: a stored String "true" throws ClassCastException here instead
      // of being parsed.
      return ((Boolean)val).booleanValue();
    }
    return defaultValue;
  }

  public int getParameterValue(String name, int defaultValue) {
    Object val = getParameterValue(name);
    if (val != null) {
      // As above, only an Integer is accepted; a Long or String value throws ClassCastException.
      return ((Integer)val).intValue();
    }
    return defaultValue;
  }

  public Set<String> getParameterNames()
  {
    // In per-evaluation mode ParameterMap returns a new set joining the context keys and the
    // shared keys, so changes to it do not reach either map.
    return this.parameters.keySet();
  }

  protected Map<String, Object> getParameters()
  {
    return this.parameters;
  }

  /**
   * Writes to the shared map when parameters are evaluated once, otherwise to the per-context
   * parameter map; the per-context map must exist already, or a NullPointerException follows.
   */
  protected void addParameter(String name, Object value)
  {
    if (this.transitionActionDef.isEvaluateParameterOnce()) {
      this.parameters.put(name, value);
      return;
    }
    getProcessExecutionContext().getTransitionActionParameters().put(name, value);
  }

  protected final void postEvent(Event event)
    throws ProcessExecutionException
  {
    // Exceptions from the engine reach the caller, unlike AbstractProcessNode.postEvent, which
    // only logs them.
    ProcessExecutionEngine.getInstance().run(event);
  }

  protected final void postRemoteEvent(Event event, String remoteNode) throws ProcessExecutionException {
    ProcessExecutionEngine.getInstance().runRemote(event, remoteNode);
  }

  protected final ProcessExecutionContext getProcessExecutionContext()
  {
    return ProcessExecutionEngine.currentContext();
  }

  protected final void setProcessExecutionContext(ProcessExecutionContext context, RuleExecutionContext ruleCtx)
  {
    ProcessExecutionContextC.setCurrent(context, ruleCtx);
  }

  protected final void submitAsyncTask(Runnable task)
  {
    String processName = getProcessExecutionContext().getCurrentProcessName();
    submitAsyncTask(task, processName);
  }

  protected final void submitAsyncTask(Runnable task, String processName) {
    ProcessExecutionEngine.getInstance().executeAsync(task, processName);
  }

  protected final void submitAsyncTask(List<Runnable> tasks, String processName) {
    for (int i = 0; i < tasks.size(); i++)
      ProcessExecutionEngine.getInstance().executeAsync(tasks.get(i), processName);
  }

  protected final void submitAsyncTask(List<Runnable> tasks)
  {
    String processName = getProcessExecutionContext().getCurrentProcessName();
    submitAsyncTask(tasks, processName);
  }

  public TransitionActionDefinition getTransitionDefinition()
  {
    return this.transitionActionDef;
  }

  public void setTransitionActionDefinition(TransitionActionDefinition transitionActionDef) {
    this.transitionActionDef = transitionActionDef;
  }

  protected void evaluateParameters()
  {
    // The existing shared map is registered as the _parameters rule attribute before any
    // expression below is evaluated.
    if (this.parameters != null) {
      RuleExecutionContext.addAttribute("_parameters", this.parameters);
    }

    // Once the shared map exists in evaluate-once mode, nothing is evaluated again; the values
    // from the first call are reused.
    if ((this.parameters == null) || (!this.transitionActionDef.isEvaluateParameterOnce()))
    {
      Set<String> parameterNames = this.transitionActionDef.getParameterNames();
      ExpressionEvaluator evaluator = getExpressionEvaluator();
      if (this.parameters == null) {
        // Two threads can both see null. The recheck inside the lock lets only the first one build
        // the map, so each MBean listener is registered a single time.
        synchronized (this) {
          if (this.parameters == null) {
            Map<String, Object> temp = new ParameterMap<String, Object>(DEFAULT_PARAM_SIZE);
            for (String parameterName : parameterNames) {
              Object result = this.transitionActionDef.evaluateParameter(evaluator, parameterName);
              if (result != null) {
                // The PropertyFileName value names an MBean. Its properties are merged into the
                // map in place of the name itself, and a listener keeps the shared map updated
                // when a property changes.
                if ("PropertyFileName".equals(parameterName)) {
                  DynamicPropertyDescriptorMBean mBean = MBeanManager.getMBean(result.toString());

                  mBean.addPropertyChangeListener(new PropertyChangeListener()
                  {
                    public void propertyChange(PropertyChangeEvent evt) {
                      // Writes into whatever map the field holds when the event arrives, which is
                      // temp once the assignment below has happened.
                      AbstractTransitionAction.this.parameters.put(evt.getPropertyName(), 
                        evt.getNewValue());
                    }
                  });
                  temp.putAll(mBean.getProperties());
                  continue;
                }

                // In per-evaluation mode the shared map keeps only MBean properties; ordinary
                // results go to the context map further down.
                if (this.transitionActionDef.isEvaluateParameterOnce()) {
                  temp.put(parameterName, result);
                }
              }
            }

            // Assigned only after temp is fully filled, so a reader that sees a non-null field
            // also sees every entry.
            this.parameters = temp;
          }
        }

        RuleExecutionContext.addAttribute("_parameters", this.parameters);
      }

      if (!this.transitionActionDef.isEvaluateParameterOnce()) {
        // The context map is created on first use and stored back into the context, so that
        // ParameterMap.get and clearParameters can find it.
        Map params = getProcessExecutionContext().getTransitionActionParameters();
        if (params == null) {
          params = new HashMap(DEFAULT_PARAM_SIZE);
          getProcessExecutionContext().setTransitionActionParameters(params);
        }

        for (String parameterName : parameterNames) {
          // Every parameter is evaluated again on each call. A null result is skipped, which
          // leaves any value from an earlier call in place. MBean properties are copied here, but
          // no listener is added.
          Object result = this.transitionActionDef.evaluateParameter(evaluator, parameterName);
          if (result != null) {
            if ("PropertyFileName".equals(parameterName)) {
              DynamicPropertyDescriptorMBean mBean = MBeanManager.getMBean(result.toString());

              params.putAll(mBean.getProperties());
              continue;
            }

            params.put(parameterName, result);
          }
        }
      }
    }
  }

  protected ExpressionEvaluator getExpressionEvaluator()
  {
    // An evaluator set on the execution context takes precedence over the one from the current
    // process's definition.
    ExpressionEvaluator evalutor = getTransitionActionExpressionEvaluator();
    if (evalutor != null) {
      return evalutor;
    }

    return getProcessExecutionContext().getCurrentProcess().getProcessDefinition().getExpressionEvaluator();
  }

  protected ExpressionEvaluator getTransitionActionExpressionEvaluator()
  {
    return ((ProcessExecutionContextC)getProcessExecutionContext()).getTransitionActionExpressionEvaluator();
  }

  protected final void setTransitionActionExpressionEvaluator(ExpressionEvaluator evaluator)
  {
    ((ProcessExecutionContextC)getProcessExecutionContext()).setTransitionActionExpressionEvaluator(evaluator);
  }

  void clearParameters()
  {
    // Only the per-context values are cleared; the shared map, and the MBean properties in it,
    // stay as they are.
    if (!this.transitionActionDef.isEvaluateParameterOnce()) {
      Map params = getProcessExecutionContext().getTransitionActionParameters();
      if (params != null)
        params.clear();
    }
  }

  /**
   * An inner class, so each call reads the enclosing action's current definition to decide between
   * the shared map and the context map.
   */
  class ParameterMap<K, V> extends HashMap<K, V> {
    public ParameterMap(int initialSize) {
      super(initialSize);
    }

    public ParameterMap()
    {
    }

    public V get(Object key)
    {
      V val = null;
      if (AbstractTransitionAction.this.transitionActionDef.isEvaluateParameterOnce()) {
        val = super.get(key);
      } else {
        // Expects the context map to exist, which evaluateParameters ensures in this mode; a null
        // map would throw NullPointerException.
        Map params = AbstractTransitionAction.this.getProcessExecutionContext().getTransitionActionParameters();

        val = (V) params.get(key);
        // For example, if the context holds timeout=30 and the shared map holds timeout=10, the
        // result is 30; a key found only in the shared map falls back to its shared value.
        if (val == null) {
          val = super.get(key);
        }
      }

      return val;
    }

    public Set<K> keySet()
    {
      if (AbstractTransitionAction.this.transitionActionDef.isEvaluateParameterOnce()) {
        return super.keySet();
      }

      Map paramMap = AbstractTransitionAction.this.getProcessExecutionContext().getTransitionActionParameters();

      if (paramMap != null) {
        // copy, since a map's key view does not support adding
        Set paramNames = new HashSet(paramMap.keySet());
        // Keys present in both maps appear once in the joined set.
        paramNames.addAll(super.keySet());
        return paramNames;
      }

      return super.keySet();
    }
  }
}
