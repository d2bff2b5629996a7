package com.bt.platform.services.process;

import com.bt.platform.domain.model.Auditable;
import com.bt.platform.domain.model.Entity;

/**
 * <p> This interface is a database persistence wrapper for the model
 * object used for each process and sub state change in the process state
 * machine definition. It represents an entry in the key-value based map of
 * models that are assigned for each state and retrieved on necessity. The
 * example usage is when a state needs to look at the transitions that occured
 * for a specific model (business object) and could THUS shape its logic based
 * on the current status of the model.
 */
public interface ModelEntry extends Auditable, Entity {

  /**
   * Retrieves the name to which this model is put in for the concerned
   * map of models.
   * @return model name
   */
  String getModelName();

  /**
   * Retrieves the string representation of the model under which it is injected
   * in to the model
   * @return a value based representation of the model
   */
  String getModelValue();

  /**
   * Retrieves the name of this class of the model as deduced from the instance
   * of the object. During the initialization phase of the process model
   * configuration, such indication and also the type of the model object
   * would be traced to mind the fact that irrespective to what class implements
   * the AbstractModel class in the configuration, a simple object could
   * be injected as a part of functionality.
   * @return class name of the injected model
   */
  String getModelClassName();

  /**
   * Retrieves the injected model's unique string identifier. This is extracted
   * from either EntityReference or a simple oid column imported from the
   * STATE_MODEL_ENTRY table.
   * @return the unique identifier of the model
   */
  Object getModelIdentifier();

  /**
   * Retrieves the injected model data. This would return a NULL if the model
   * is injected via a STATE_MODEL file.
   * @return the model
   */
  Object getModel();

  /**
   * Retrieves the process runtime object to which this model is associated.
   * @return process runtime to which this model entry is registered with
   */
  ProcessRuntime getProcessRuntime();
}
