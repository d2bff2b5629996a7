/*
 * Stand-in for the maker's domain library (not served by any registry): a named graph schema, the class definitions
 * of its element interfaces and of the @SchemaClass interfaces they extend, superclasses first.
 */
package com.bt.platform.domain.model.graph.metadata;

import com.bt.platform.domain.model.graph.annotation.SchemaClass;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SchemaDefinition {
	private final String name;
	private final Map<String, ClassDefinition> classes = new LinkedHashMap<String, ClassDefinition>();

	public SchemaDefinition(String name, List<Class<?>> schemaClasses) {
		this.name = name;
		for (Class<?> c : schemaClasses) {
			add(c);
		}
	}

	private ClassDefinition add(Class<?> c) {
		ClassDefinition def = classes.get(c.getSimpleName());
		if (def != null) {
			if (def.getSchemaClass() != c) {
				throw new IllegalArgumentException("Two schema classes named " + def.getName() + ": " + c.getName()
						+ ", " + def.getSchemaClass().getName());
			}
			return def;
		}
		ClassDefinition superClass = null;
		for (Class<?> i : c.getInterfaces()) {
			if (i.isAnnotationPresent(SchemaClass.class)) {
				superClass = add(i);
				break;
			}
		}
		def = new ClassDefinition(c, superClass);
		classes.put(def.getName(), def);
		return def;
	}

	public String getName() {
		return name;
	}

	/** By class name, or null. */
	public ClassDefinition getClassDefinition(String className) {
		return classes.get(className);
	}

	/** By element interface, or null. */
	public ClassDefinition getClassDefinition(Class<?> schemaClass) {
		ClassDefinition def = classes.get(schemaClass.getSimpleName());
		return def != null && def.getSchemaClass() == schemaClass ? def : null;
	}

	/** Superclasses before their subclasses. */
	public Collection<ClassDefinition> getClassDefinitions() {
		return Collections.unmodifiableCollection(classes.values());
	}

	public String toString() {
		return name + classes.keySet();
	}
}
