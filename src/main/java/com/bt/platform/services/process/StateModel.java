package com.bt.platform.services.process;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * <p> This interface is the state model object response from the
 * process runtime object, on "getStateModel()".
 */
public interface StateModel
	extends Serializable {

  /**
   * Retrieves a model object keyed with the specified name
   * @param key name of the item for which to retrieve the model entry
   * @return specific model entry
   */
  public Object getModelEntry(String key);

  /**
   * Names of all the model entries in this state model.
   */
  public Set<String> getModelEntryKeys();

  /**
   * Retrieves the dirty model objects from this state model
   * @return the dirty model entries which would affect the runtime object
   */
  public Map<String, Object> getDirtyModelEntries();

  /**
   * Retrieves all model entries registered to the state model
   * @return non-dirty entries might not affect the runtime object
   */
  public Collection<ModelEntry> getModelEntries();

  /**
   * Adds a model entry to the state model into the corresponding name key.
   * Upon adding the model, it will reclassify the model against the existing
   * model entry collection and add the model to the newly created set of
   * dirty model entries.
   * @param key PK for the scope of model
   * @param modelEntry concerned model
   */
  public void addModelEntry(String key, ModelEntry modelEntry);

  /**
   * Adds the dirty model entries for a corresponding to a separate state model
   * entries. This method is introduced as a means of taking over the introduced
   * dirty entries into the parent process model
   * @param dirtyModelEntries
   */
  public void setDirtyModelEntries(Map<String, Object> dirtyModelEntries);
}
