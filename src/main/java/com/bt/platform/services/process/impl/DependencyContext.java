package com.bt.platform.services.process.impl;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Counts sub-state events, keyed by event name, against the total each one needs, and is kept in
 * the current execution context under "_CurrDependency" plus a name. The context may hold it
 * either as an object or as its string form; currentContext parses the string form and replaces it
 * with the parsed object.
 */
public class DependencyContext implements Serializable
{
  private static final String CURR_DEPENDENCY_KEY = "_CurrDependency";
  private Map<String, DependencyValue> currDependencies = new HashMap<String, DependencyValue>();

  public static DependencyContext currentContext(String name) {
    // For a name "Ship" the key is "_CurrDependency" + "Ship".
    String key = "_CurrDependency" + name;
    Object depContext = ProcessExecutionContextC.current().getAttribute(key);
    if (depContext != null) {
      if ((depContext instanceof DependencyContext)) {
        return (DependencyContext)depContext;
      }
      // A string attribute is parsed and replaced with the object, so later calls return the same
      // instance.
      DependencyContext depCtx = new DependencyContext((String)depContext);
      ProcessExecutionContextC.current().addAttribute(key, depCtx, true);
      return depCtx;
    }
    return null;
  }

  static DependencyContext newContext(String name) {
    DependencyContext ctx = new DependencyContext();
    String key = "_CurrDependency" + name;
    ProcessExecutionContextC.current().addAttribute(key, ctx, true);
    return ctx;
  }

  DependencyContext()
  {
  }

  DependencyContext(String dependencyVector) {
    if (dependencyVector != null) {
      // The format is event,current,total entries separated by ";". For example, "A,1,3;B,0,2"
      // gives A at 1 of 3 and B at 0 of 2. A bad entry throws.
      String[] dependencies = dependencyVector.split(";");
      for (int i = 0; i < dependencies.length; i++) {
        String[] parts = dependencies[i].split(",");
        this.currDependencies.put(parts[0], 
          new DependencyValue(Integer.parseInt(parts[1]), 
          Integer.parseInt(parts[2])));
      }
    }
  }

  void addDependency(String subStateEventName, int count) {
    this.currDependencies.put(subStateEventName, new DependencyValue(0, 
      count));
  }

  /**
   * An empty context counts as met.
   */
  public boolean isDependenciesMet() {
    for (Map.Entry<String, DependencyValue> entry : this.currDependencies.entrySet()) {
      if (!entry.getValue().isMet()) {
        return false;
      }
    }
    return true;
  }

  public void update(String subStateEventName) {
    // An event name that was never added throws NullPointerException.
    this.currDependencies.get(subStateEventName).update(); } 
  public void setTotalCount(String subStateEventName, int count) {
    this.currDependencies.get(subStateEventName).setCount(count);
  }

  public String toString() {
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<String, DependencyValue> entry : this.currDependencies.entrySet()) {
      // The output matches the format that the string constructor parses, with a trailing ";".
      sb.append(entry.getKey()).append(",")
        .append(entry.getValue());
      sb.append(";");
    }
    return sb.toString();
  }

  static class DependencyValue {
    int currentCount;
    int count;

    DependencyValue(int currentCount, int count) {
      this.currentCount = currentCount;
      this.count = count;
    }

    void setCount(int count) {
      this.count = count;
    }

    void update() {
      this.currentCount += 1;
    }

    boolean isMet() {
      // Only an exact match counts: counting past the total, for example to 4 of 3, makes the
      // dependency unmet again.
      return this.currentCount == this.count;
    }

    public String toString() {
      return new StringBuilder().append(this.currentCount).append(",").append(this.count).toString();
    }
  }
}
