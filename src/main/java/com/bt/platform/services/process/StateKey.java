package com.bt.platform.services.process;

import java.io.Serializable;

/**
 * <p> The key to be used while pushing a state key into the collection.
 * There could be a state in another process. It is required to filter
 * the search based on Process key and State name.
 */
public class StateKey
implements Serializable {

  /**
   * Name of the process under which the state resides if sub-process
   */
  private String processName;

  /**
   * Name of the State that is the key for the concerned model object
   */
  private String stateName;

  /**
   * Neither part is checked for null here, but equals dereferences processName and stateName, so a
   * key with a null part throws NullPointerException in equals.
   */
  public StateKey(String processName, String stateName) {
    this.processName = processName;
    this.stateName = stateName;
  }

  public String getProcessName() {
    return processName;
  }

  public String getStateName() {
    return stateName;
  }

  /**
   * A constant hash keeps keys that are equal under equals in the same bucket, but every key then
   * collides, so hash map lookups degrade to linear scans.
   */
  public int hashCode() {
    return 1;
  }

  /**
   * Two keys are equal only when both process name and state name match.
   */
  public boolean equals(Object obj) {
    if (obj instanceof StateKey) {
      if (processName.equals(((StateKey) obj).processName) &&
          stateName.equals(((StateKey) obj).stateName))
        return true;
      else
        return false;
    }
    return false;
  }
}
