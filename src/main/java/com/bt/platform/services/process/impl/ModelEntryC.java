/*
 * Represents one named process variable. It holds either a string value or a reference to an
 * EntitySupport model object, and optionally the ProcessRuntime it belongs to. A non-null value is
 * kept as its toString text. Equality, hashing and ordering go only by name, so two entries with
 * the same name match whatever their value or model.
 */
package com.bt.platform.services.process.impl;

import com.bt.platform.domain.model.AuditableEntityC;
import com.bt.platform.domain.model.EntitySupport;
import com.bt.platform.services.process.ModelEntry;
import com.bt.platform.services.process.ProcessRuntime;

import java.util.Calendar;

/**
 * Process variable implementation
 *
 */
public class ModelEntryC extends AuditableEntityC implements ModelEntry,
		Comparable {
	private String name;
	private String value;
	private EntitySupport model;
	private ProcessRuntime processRuntime;

	public ModelEntryC(String name, EntitySupport model) {
		this.model = model;
		this.name = name;
		// Both named constructors stamp the creation time at construction, while the no-argument
		// one leaves it untouched.
		this.creationTimestamp = Calendar.getInstance();
	}

	public ModelEntryC(String name, Object value) {
		this.name = name;
		// An Integer 42 is stored as "42", and null stays null.
		this.value = getValueString(value);
		this.creationTimestamp = Calendar.getInstance();
	}

	public ModelEntryC() {
	};

	/**
	 * @see com.bt.platform.services.process.ModelEntry#getModelName()
	 */
	public String getModelName() {
		return name;
	}

	public void setModelName(String name) {
		this.name = name;
	}

	/**
	 * @see com.bt.platform.services.process.ModelEntry#getModelValue()
	 */
	public String getModelValue() {
		return value;
	}

	public void setModelValue(String value) {
		this.value = value;
	}

	/**
	 * Applies the same toString conversion as the constructor, whereas setModelValue stores the
	 * string exactly as given.
	 */
	public void setValue(Object value) {
		this.value = (value != null) ? value.toString() : null;
	}

	/**
	 * @see com.bt.platform.services.process.ModelEntry#getModelClassName()
	 */
	public String getModelClassName() {
		// The class name and identifier both come from the model object, and both are null when
		// the entry holds a plain value.
		return (model != null) ? model.getClass().getName() : null;

	}

	/**
	 * @see com.bt.platform.services.process.ModelEntry#getModelIdentifier()
	 */
	public Object getModelIdentifier() {
		return (model != null) ? model.getEntityKey() : null;
	}

	/**
	 * @see com.bt.platform.services.process.ModelEntry#getModel()
	 */
	public Object getModel() {
		return model;
	}

	public void setModel(EntitySupport model) {
		this.model = model;
	}

	/**
	 * @see com.bt.platform.services.process.ModelEntry#getProcessRuntime()
	 */
	public ProcessRuntime getProcessRuntime() {
		return processRuntime;
	}

	public void setProcessRuntime(ProcessRuntime processRuntime) {
		this.processRuntime = processRuntime;
	}

	public boolean equals(Object o) {
		if (o instanceof ModelEntry) {
			ModelEntry entry = (ModelEntry) o;
			// Compares against any ModelEntry implementation by getModelName. An entry with a null
			// name equals nothing, not even itself.
			if (entry != null && name != null) {
				return name.equals(entry.getModelName());
			}
		}
		return false;
	}

	public int hashCode() {
		return name.hashCode();
	}

	/**
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Object o) {
		// An argument that is not a ModelEntry throws ClassCastException. Entries are ordered by
		// the natural String order of their names.
		ModelEntry e = (ModelEntry) o;
		return name.compareTo(e.getModelName());
	}

	private String getValueString(Object val) {
		return (val != null) ? val.toString() : null;
	}
}
