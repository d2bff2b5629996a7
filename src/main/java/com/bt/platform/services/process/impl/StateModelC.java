/*
 * Holds a state's model as named ModelEntry objects plus a map of dirty raw values, and moves data
 * between them and the current execution context. The map constructor only records the dirty
 * values. The set constructor indexes entries by model name and copies each into the context.
 * getDirtyModelEntries(runtime) turns each dirty value into a new or updated ModelEntryC,
 * timestamps it and registers it with the runtime. updateContext copies all entries back into the
 * context.
 */
package com.bt.platform.services.process.impl;

import com.bt.platform.domain.model.EntitySupport;
import com.bt.platform.services.process.ModelEntry;
import com.bt.platform.services.process.ProcessExecutionContext;
import com.bt.platform.services.process.StateModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class StateModelC implements StateModel {
	/**
	 * Keyed by model name; a later entry with the same name replaces an earlier one.
	 */
	private Map<String, ModelEntry> modelEntries = new HashMap<String,ModelEntry>();
	private Map<String, Object> dirtyModelEntries;

	public StateModelC(Map<String, Object> modelentries) {
		this.setDirtyModelEntries(modelentries);
	}

	public StateModelC(Set<ModelEntry> modelEntries) {
		ProcessExecutionContext ctx = ProcessExecutionContextC.current();
		// The entry's object model goes into the context, or its plain model value when the object
		// model is null.
		for (ModelEntry entry : modelEntries) {
			this.modelEntries.put(entry.getModelName(), entry);
			Object modelValue = entry.getModel();
			if (modelValue != null) {
				ctx.addAttribute(entry.getModelName(), modelValue);
			} else {
				ctx.addAttribute(entry.getModelName(), entry.getModelValue());
			}
		}
	}

	public Collection<ModelEntry> getModelEntries() {
		return this.modelEntries.values();
	}

	public Map<String, Object> getDirtyModelEntries() {
		return dirtyModelEntries;
	}

	public Set<String> getModelEntryKeys() {
		return this.modelEntries.keySet();
	}

	public Object getModelEntry(String name) {
		return this.modelEntries.get(name);
	}

	public void setDirtyModelEntries(Map<String, Object> modelEntries) {
		this.dirtyModelEntries = modelEntries;
	}

	public void addModelEntry(String name, ModelEntry value) {
		this.modelEntries.put(name, value);
	}

	/**
	 * Returns null rather than an empty list when no dirty map is set. Existing entries are cast
	 * to ModelEntryC.
	 */
	public Collection<ModelEntry> getDirtyModelEntries(ProcessRuntimeC runtime) {
		List<ModelEntry> mEntries = null;
		if (this.dirtyModelEntries != null) {
			mEntries = new ArrayList<ModelEntry>(
					this.dirtyModelEntries.size());
			Iterator<Entry<String, Object>> itr = this.dirtyModelEntries
					.entrySet().iterator();
			while (itr.hasNext()) {
				Entry<String,Object> entry = itr.next();
				String name = entry.getKey();
				Object data = entry.getValue();
				ModelEntryC modelEntry = (ModelEntryC) this.modelEntries
						.get(name);
				// EntitySupport values go through the entity constructor or setModel; any other
				// value, null included, goes through setValue.
				if (data != null && data instanceof EntitySupport) {
					if (modelEntry == null) {
						modelEntry = new ModelEntryC(name,(EntitySupport)data);
						this.modelEntries.put(name, modelEntry);
					} else {
						modelEntry.setModel((EntitySupport) data);
					}
				} else {
					if (modelEntry == null) {
						modelEntry = new ModelEntryC(name,data);
						this.modelEntries
							.put(name, modelEntry);
					} else {
						modelEntry.setValue(data);
					}
				}
				// Each processed entry gets a fresh timestamp and is registered with the runtime,
				// even when its value did not change.
				modelEntry.setLastModifiedTimestamp(Calendar.getInstance());
				modelEntry.setProcessRuntime(runtime);
				runtime.addModelEntry(modelEntry);
				mEntries.add(modelEntry);
			}
		}
		return mEntries;
	}
	
	void updateContext(){
		if(modelEntries != null && modelEntries.size() > 0){
			ProcessExecutionContext ctx = ProcessExecutionContextC.current();
			 Iterator<Entry<String, ModelEntry>> itr = this.modelEntries
					.entrySet().iterator();
			while (itr.hasNext()) {
				Entry<String, ModelEntry> entry = itr.next();
				String name = entry.getKey();
				ModelEntry data = entry.getValue();
				Object model = data.getModel();
				if(model != null){
					ctx.addAttribute(name,model);
				}else{
					ctx.addAttribute(name,data.getModelValue());
				}
				
			}
		}
	}
}
