package com.bt.platform.services.process;

import com.bt.platform.services.process.config.TransitionDefinition;
import com.bt.platform.services.process.event.Event;
import com.bt.platform.services.rules.expression.ExpressionEvaluator;

import java.util.Map;
import java.util.Set;

/**
 * <p> This interface is exposed to the Action level for the purpose of
 * providing information that the current process execution context exercises
 * upon. The actions would be able to retrieve information that this interface
 * provides, such as the current transition the process execution is on, the event
 * that triggered this, etc. In short the state of the process executor can
 * be seen through this interface.
 */
public interface ProcessExecutionContext {

  /**
   * Retrieves the current event that caused the transition to current
   * state.
   * @return current event the process execution context has encountered
   */
  public Event getCurrentEvent();

  /**
   * Retrieves the current transition
   * @return current transition the process execution context is into
   */
  public TransitionDefinition getCurrentTransition();

  /**
   * Process that is executing the current action.
   */
  public Process getCurrentProcess();

  /**
   * This method returns the current process node which could either be
   * a state or a intermediate node (fork or join). State is given an
   * extraordinary significance when decoratests are added in the process
   * execution context.
   * @return current process node the process execution context is into
   */
  public ProcessNode getCurrentProcessNode();

  /**
   * Retrieves the current transition action
   * @return current transition action that this process is executing
   */
  public TransitionAction getCurrentTransitionAction();

  /**
   * Sets the action parameter value at the process runtime. This call allows
   * an injected parameter per action execution. These parameters if declared
   * for persistence at the Action level, would be persisted in the database.
   * And they would remain persisted UNTIL the next action execution in the
   * current state transition which would resync them based on itself.
   */
  public void setTransitionActionParameters(Map<String, Object> actionParams);

  /**
   * Parameters most recently set for the current transition action.
   */
  public Map<String, Object> getTransitionActionParameters();

  /**
   * Retrieves the name of this process's logical description
   * @return process name
   */
  String getCurrentProcessName();

  /**
   * Retrieves the instance number
   * @return unique identifier of this process
   */
  String getCurrentProcessInstanceId();

  /**
   * Adds an attribute for the current process by the specified name
   * @param attributeKey attribute's key
   * @param attributeValue attribute's value
   */
  void addAttribute(String attributeKey, Object attributeValue);

  /**
   * Adds an attribute for the current process by the specified name. Attributes
   * flagged as dirty are persisted upon this process execution completion.
   * @param attributeKey attribute's key
   * @param attributeValue attribute's value
   * @param isDirty indicates whether this attribute should persist when the
   * process execution state has completed its execution for this event
   */
  void addAttribute(String attributeKey, Object attributeValue,
                    boolean isDirty);

  /**
   * Adds a map of attribute for the process execution. These attributes are
   * passed down to any further action execution that will be part of this
   * process execution context, ie state change and/or transition(s)
   * @param attributes map of attribute key-value
   */
  void addAttributes(Map<String, Object> attributes);

  /**
   * Removes the dirty process attribute by the specified name.
   * @param attributeKey name of the attribute to be removed
   */
  void removeAttribute(String attributeKey);

  /**
   * Removes the process attribute by the specified name. If the attribute is
   * specified then the attribute will NO LONGER be marked as dirty and would
   * be persisted at the end of the entire process execution.
   * @param attributeKey name of the attribute to be removed
   * @param removeForever whether this attribute is to be removed only for the
   * current execution context or be removed from persistence upon the
   * completion of the process execution
   */
  void removeAttribute(String attributeKey, boolean removeForever);

  /**
   * Retrieves the dirty attribute based on the specified attribute key
   * @param attributeKey key to look for the "add"ed attribute
   * @return object stored against the attributeKey
   */
  Object getAttribute(String attributeKey);

  /**
   * Retrieves all the dirty attribute names against this process execution
   * context
   * @return attribute names
   */
  public Set<String> getAttributeNames();

  /**
   * Retrieves the map of current process execution attributes
   * @return all the persisted process attributes
   */
  public Map<String, Object> getAttributes();

  /**
   * Breaks the execution of the process, that is, ignores any subsequenct
   * actions that must be taken/executed even though such actions have been
   * set as part of the current action or node
   */
  void breakExecution();

  /**
   * Decides whether process execution should continue
   * @return continue execution?
   */
  boolean shouldContinueExecution();

  /**
   * Retrieves the customized expression evaluator that has already been
   * configured against the process for the purpose of evaluation of
   * regular expressions at any point in the process execution.
   * @return the expression evaluator
   */
  ExpressionEvaluator getExpressionEvaluator();

}
