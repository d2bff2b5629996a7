package com.bt.platform.services.process.impl;

import com.bt.platform.services.process.StateKey;

/**
 * Holds one dependency: a dependent StateKey, its own StateKey, a substate name and a mapper that
 * returns the ids of dependent process instances.
 */
public class DependencyCondition
{
  private StateKey dependentStateKey;
  private StateKey stateKey;
  private String substateName;
  private ProcessInstanceMapper mapper;

  public StateKey getDependentStateKey()
  {
    return this.dependentStateKey;
  }

  public StateKey getStateKey() {
    return this.stateKey;
  }

  public String getSubstateName() {
    return this.substateName;
  }

  public ProcessInstanceMapper getProcessInstanceMapper() {
    return this.mapper;
  }

  /**
   * Returns the ids of the process instances that the condition depends on.
   */
  static abstract interface ProcessInstanceMapper
  {
    public abstract String[] getDependentProcessInstanceIds();
  }
}
