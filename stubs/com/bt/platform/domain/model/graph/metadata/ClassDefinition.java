/*
 * Stand-in for the maker's domain library (not served by any registry): one class of a graph schema, read from an
 * element interface: its name (the interface's simple name), its schema superclass, its @SchemaClassStub class (or
 * its superclass's) and the getters annotated @Property or @Relation, found by getter or setter name.
 */
package com.bt.platform.domain.model.graph.metadata;

import com.bt.platform.domain.model.graph.Vertex;
import com.bt.platform.domain.model.graph.annotation.Property;
import com.bt.platform.domain.model.graph.annotation.Relation;
import com.bt.platform.domain.model.graph.annotation.SchemaClassStub;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public final class ClassDefinition {
	private final String name;
	private final Class<?> schemaClass;
	private final ClassDefinition superClass;
	private Class<?> stubClass;
	private final Map<String, Method> accessors = new HashMap<String, Method>();

	ClassDefinition(Class<?> schemaClass, ClassDefinition superClass) {
		this.schemaClass = schemaClass;
		this.superClass = superClass;
		name = schemaClass.getSimpleName();
		for (Class<?> nested : schemaClass.getDeclaredClasses()) {
			if (nested.isAnnotationPresent(SchemaClassStub.class) && schemaClass.isAssignableFrom(nested)) {
				stubClass = nested;
			}
		}
		if (stubClass == null && superClass != null) {
			stubClass = superClass.getStubClass();
		}
		for (Method m : schemaClass.getMethods()) {
			if (m.isAnnotationPresent(Property.class) || m.isAnnotationPresent(Relation.class)) {
				String field = fieldName(m);
				accessors.put(m.getName(), m);
				accessors.put("set" + Character.toUpperCase(field.charAt(0)) + field.substring(1), m);
			}
		}
	}

	/** The property name of a getter: getName and isName give "name". */
	public static String fieldName(Method getter) {
		String n = getter.getName();
		n = n.startsWith("get") ? n.substring(3) : n.startsWith("is") ? n.substring(2) : n;
		return Character.toLowerCase(n.charAt(0)) + n.substring(1);
	}

	public String getName() {
		return name;
	}

	public Class<?> getSchemaClass() {
		return schemaClass;
	}

	/** The schema class this one extends, or null. */
	public ClassDefinition getSuperClass() {
		return superClass;
	}

	/** The class elements extend, or null when neither the interface nor its superclasses have one. */
	public Class<?> getStubClass() {
		return stubClass;
	}

	public boolean isVertex() {
		return Vertex.class.isAssignableFrom(schemaClass);
	}

	/** The annotated getter a getter or setter of this name reads or writes, or null. */
	public Method getAccessor(String methodName) {
		return accessors.get(methodName);
	}

	public String toString() {
		return name;
	}
}
