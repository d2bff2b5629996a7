/*
 * Stand-in for the maker's graph database library (not served by any registry): the schema of one graph over
 * OrientDB. create() makes the base classes "V" and "E" and an OrientDB class per schema class (vertex classes under
 * "V") with a typed property per @Property; elements are cglib proxies of the element interfaces (extending their
 * @SchemaClassStub class) backed by an ODocument of the thread's database: a property is a field, a relation R a
 * link (or link list, for a list getter) in field out_R, kept back (when bidirection) in the related record's link
 * list in_R, which an inverse relation reads.
 */
package com.bt.platform.orientdb.query.gremlin.structure;

import com.bt.platform.domain.model.graph.Element;
import com.bt.platform.domain.model.graph.Visitor;
import com.bt.platform.domain.model.graph.annotation.Property;
import com.bt.platform.domain.model.graph.annotation.Relation;
import com.bt.platform.domain.model.graph.metadata.ClassDefinition;
import com.bt.platform.domain.model.graph.metadata.SchemaDefinition;
import com.orientechnologies.orient.core.db.ODatabaseDocumentInternal;
import com.orientechnologies.orient.core.db.ODatabaseRecordThreadLocal;
import com.orientechnologies.orient.core.db.record.OIdentifiable;
import com.orientechnologies.orient.core.metadata.schema.OClass;
import com.orientechnologies.orient.core.metadata.schema.OSchema;
import com.orientechnologies.orient.core.metadata.schema.OType;
import com.orientechnologies.orient.core.record.impl.ODocument;

import java.lang.invoke.MethodType;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import net.sf.cglib.proxy.Callback;
import net.sf.cglib.proxy.CallbackFilter;
import net.sf.cglib.proxy.Enhancer;
import net.sf.cglib.proxy.MethodInterceptor;
import net.sf.cglib.proxy.MethodProxy;
import net.sf.cglib.proxy.NoOp;

public class GraphSchema {
	private static final CallbackFilter SKIP_FINALIZE = new CallbackFilter() {
		public int accept(Method method) {
			return method.getName().equals("finalize") && method.getParameterTypes().length == 0 ? 1 : 0;
		}
	};

	private final SchemaDefinition schemaDef;

	GraphSchema(SchemaDefinition schemaDef) {
		this.schemaDef = schemaDef;
	}

	/** Implemented by every element: the record behind it. */
	public interface DocumentBacked {
		ODocument getGraphDocument();
	}

	public SchemaDefinition getSchemaDefinition() {
		return schemaDef;
	}

	/** The class of an element interface, a class name, an element or a record; null when not in the schema. */
	public ClassDefinition getClassDefinition(Object identity) {
		if (identity instanceof Class) {
			return schemaDef.getClassDefinition((Class<?>) identity);
		}
		if (identity instanceof String) {
			return schemaDef.getClassDefinition((String) identity);
		}
		if (identity instanceof DocumentBacked) {
			identity = ((DocumentBacked) identity).getGraphDocument();
		}
		if (identity instanceof OIdentifiable) {
			ODocument doc = ((OIdentifiable) identity).getRecord();
			return doc == null ? null : schemaDef.getClassDefinition(doc.getClassName());
		}
		throw new IllegalArgumentException("Not a schema class identity: " + identity);
	}

	/** A new element; params go to its stub class's constructor. */
	public <T extends Element> T createElement(Class<T> elementClass, Object... params) {
		return elementClass.cast(createElement(definition(elementClass), params));
	}

	public Element createElement(String schemaClassName, Object... params) {
		return createElement(definition(schemaClassName), params);
	}

	private Element createElement(ClassDefinition def, Object[] params) {
		db();
		return proxy(def, new ODocument(def.getName()), params == null ? new Object[0] : params);
	}

	/** Makes the classes missing from the thread's database. */
	public void create() {
		OSchema schema = db().getMetadata().getSchema();
		// the base classes of vertices and edges, which Gremlin's graph over the database also needs
		OClass vertex = schema.getClass("V") != null ? schema.getClass("V") : schema.createClass("V");
		if (schema.getClass("E") == null) {
			schema.createClass("E");
		}
		for (ClassDefinition def : schemaDef.getClassDefinitions()) {
			OClass cls = schema.getClass(def.getName());
			if (cls == null) {
				OClass superClass = null;
				if (def.getSuperClass() != null) {
					superClass = schema.getClass(def.getSuperClass().getName());
				} else if (def.isVertex()) {
					superClass = vertex;
				}
				cls = superClass != null ? schema.createClass(def.getName(), superClass) : schema.createClass(def.getName());
			}
			for (Method m : def.getSchemaClass().getDeclaredMethods()) {
				if (m.isAnnotationPresent(Property.class)) {
					String field = ClassDefinition.fieldName(m);
					OType type = m.getReturnType().isEnum() ? OType.STRING : OType.getTypeByClass(m.getReturnType());
					if (type != null && cls.getProperty(field) == null) {
						cls.createProperty(field, type);
					}
				}
			}
		}
	}

	public void truncate(Class<?> schemaClass) {
		truncate(definition(schemaClass).getName());
	}

	/** Deletes the records of the class (not of its subclasses) in the thread's transaction. */
	public void truncate(String schemaClassName) {
		List<ODocument> docs = new ArrayList<ODocument>();
		for (ODocument doc : db().browseClass(definition(schemaClassName).getName(), false)) {
			docs.add(doc);
		}
		for (ODocument doc : docs) {
			delete(doc);
		}
	}

	static ODatabaseDocumentInternal db() {
		return ODatabaseRecordThreadLocal.INSTANCE.get();
	}

	static ODocument document(Element element) {
		return ((DocumentBacked) element).getGraphDocument();
	}

	/** The element of a record, or the record itself when its class is not in the schema. */
	Object toElement(Object value) {
		if (value instanceof OIdentifiable && !(value instanceof DocumentBacked)) {
			Object record = ((OIdentifiable) value).getRecord();
			if (record instanceof ODocument && schemaDef.getClassDefinition(((ODocument) record).getClassName()) != null) {
				return element((ODocument) record);
			}
			return record;
		}
		return value;
	}

	Element element(OIdentifiable record) {
		ODocument doc = record == null ? null : (ODocument) record.getRecord();
		if (doc == null) {
			return null;
		}
		return proxy(definition(doc.getClassName()), doc, new Object[0]);
	}

	/** Deletes the record and the links to it that bidirectional relations keep. */
	void delete(ODocument doc) {
		for (String field : doc.fieldNames()) {
			boolean out = field.startsWith("out_");
			if (out || field.startsWith("in_")) {
				String opposite = (out ? "in_" : "out_") + field.substring(out ? 4 : 3);
				for (OIdentifiable id : links(doc, field)) {
					ODocument other = id.getRecord();
					if (other != null && other.containsField(opposite)) {
						unlinkField(other, opposite, doc);
						other.save();
					}
				}
			}
		}
		doc.delete();
	}

	private ClassDefinition definition(Object identity) {
		ClassDefinition def = getClassDefinition(identity);
		if (def == null) {
			throw new IllegalArgumentException("No class " + identity + " in schema " + schemaDef.getName());
		}
		return def;
	}

	private Element proxy(ClassDefinition def, ODocument doc, Object[] params) {
		Enhancer enhancer = new Enhancer();
		Class<?> stub = def.getStubClass();
		if (stub != null) {
			enhancer.setSuperclass(stub);
		}
		enhancer.setInterfaces(new Class<?>[] { def.getSchemaClass(), DocumentBacked.class });
		enhancer.setCallbackFilter(SKIP_FINALIZE);
		enhancer.setCallbacks(new Callback[] { new ElementHandler(def, doc), NoOp.INSTANCE });
		if (params.length == 0) {
			return (Element) enhancer.create();
		}
		if (stub != null) {
			for (Constructor<?> c : stub.getDeclaredConstructors()) {
				if (accepts(c.getParameterTypes(), params)) {
					return (Element) enhancer.create(c.getParameterTypes(), params);
				}
			}
		}
		throw new IllegalArgumentException("No constructor of " + def + " takes " + Arrays.toString(params));
	}

	private static boolean accepts(Class<?>[] types, Object[] args) {
		if (types.length != args.length) {
			return false;
		}
		for (int i = 0; i < types.length; i++) {
			Class<?> type = MethodType.methodType(types[i]).wrap().returnType();
			if (args[i] == null ? types[i].isPrimitive() : !type.isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}

	private static boolean same(OIdentifiable a, OIdentifiable b) {
		return a == b || a != null && b != null && a.getIdentity().isPersistent() && a.getIdentity().equals(b.getIdentity());
	}

	/** The link list in the field (made when missing). */
	private static List<OIdentifiable> links(ODocument doc, String field) {
		Object value = doc.field(field);
		if (value instanceof OIdentifiable) {
			List<OIdentifiable> single = new ArrayList<OIdentifiable>();
			single.add((OIdentifiable) value);
			return single;
		}
		if (value == null) {
			doc.field(field, new ArrayList<OIdentifiable>(), OType.LINKLIST);
			value = doc.field(field);
		}
		@SuppressWarnings("unchecked")
		List<OIdentifiable> list = (List<OIdentifiable>) value;
		return list;
	}

	/** Removes the target from the field's link or link list. */
	private static void unlinkField(ODocument doc, String field, ODocument target) {
		Object value = doc.field(field);
		if (value instanceof OIdentifiable) {
			if (same((OIdentifiable) value, target)) {
				doc.removeField(field);
			}
		} else if (value instanceof List) {
			List<?> list = (List<?>) value;
			for (int i = 0; i < list.size(); i++) {
				if (same((OIdentifiable) list.get(i), target)) {
					list.remove(i);
					break;
				}
			}
		}
	}

	/** Links owner to target through the relation (replacing a single one), with the link back when bidirectional. */
	private static void link(ODocument owner, String name, ODocument target, boolean many, boolean bidirection) {
		if (many) {
			links(owner, "out_" + name).add(target);
		} else {
			OIdentifiable old = owner.field("out_" + name);
			if (old != null && bidirection) {
				unlinkField((ODocument) old.getRecord(), "in_" + name, owner);
			}
			owner.field("out_" + name, target, OType.LINK);
		}
		if (target != null && bidirection) {
			links(target, "in_" + name).add(owner);
		}
	}

	private static void unlink(ODocument owner, String name, ODocument target, boolean bidirection) {
		unlinkField(owner, "out_" + name, target);
		if (bidirection) {
			unlinkField(target, "in_" + name, owner);
		}
	}

	/** The relation of this name on the owners' side of an inverse relation. */
	private Method ownerGetter(Relation inverse) {
		for (Method m : definition(inverse.toSchemaClass()).getSchemaClass().getMethods()) {
			Relation r = m.getAnnotation(Relation.class);
			if (r != null && !r.inverse() && r.name().equals(inverse.name())) {
				return m;
			}
		}
		throw new IllegalStateException("No relation " + inverse.name() + " on " + inverse.toSchemaClass());
	}

	private Object get(ODocument doc, Method getter) {
		Class<?> type = getter.getReturnType();
		Relation rel = getter.getAnnotation(Relation.class);
		if (rel == null) {
			Object value = doc.field(ClassDefinition.fieldName(getter));
			if (value == null) {
				return type.isPrimitive() ? Array.get(Array.newInstance(type, 1), 0) : null;
			}
			if (type.isEnum()) {
				return enumValue(type, value.toString());
			}
			return OType.convert(value, type);
		}
		if (List.class.isAssignableFrom(type)) {
			return new RelationList(doc, rel);
		}
		Object value = doc.field((rel.inverse() ? "in_" : "out_") + rel.name());
		if (value instanceof List) {
			value = ((List<?>) value).isEmpty() ? null : ((List<?>) value).get(0);
		}
		return element((OIdentifiable) value);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object enumValue(Class type, String name) {
		return Enum.valueOf(type, name);
	}

	private void set(ODocument doc, Method getter, Object value) {
		Relation rel = getter.getAnnotation(Relation.class);
		if (rel == null) {
			doc.field(ClassDefinition.fieldName(getter), value instanceof Enum ? ((Enum<?>) value).name() : value);
		} else if (List.class.isAssignableFrom(getter.getReturnType())) {
			RelationList list = new RelationList(doc, rel);
			list.clear();
			list.addAll((Collection<?>) value);
		} else if (rel.inverse()) {
			boolean many = List.class.isAssignableFrom(ownerGetter(rel).getReturnType());
			for (OIdentifiable owner : new ArrayList<OIdentifiable>(links(doc, "in_" + rel.name()))) {
				unlink((ODocument) owner.getRecord(), rel.name(), doc, true);
			}
			if (value != null) {
				link(document((Element) value), rel.name(), doc, many, true);
			}
		} else {
			link(doc, rel.name(), value == null ? null : document((Element) value), false, rel.bidirection());
		}
	}

	/** A list relation: the link list of out_R (or, read only, of in_R for an inverse one) as elements. */
	private final class RelationList extends AbstractList<Object> {
		private final ODocument owner;
		private final Relation rel;

		RelationList(ODocument owner, Relation rel) {
			this.owner = owner;
			this.rel = rel;
		}

		private List<OIdentifiable> links() {
			return GraphSchema.links(owner, (rel.inverse() ? "in_" : "out_") + rel.name());
		}

		public Object get(int index) {
			return element(links().get(index));
		}

		public int size() {
			return links().size();
		}

		public void add(int index, Object element) {
			if (rel.inverse()) {
				throw new UnsupportedOperationException("Inverse relation " + rel.name() + " is changed from its owners");
			}
			ODocument target = document((Element) element);
			links().add(index, target);
			if (rel.bidirection()) {
				GraphSchema.links(target, "in_" + rel.name()).add(owner);
			}
		}

		public Object remove(int index) {
			if (rel.inverse()) {
				throw new UnsupportedOperationException("Inverse relation " + rel.name() + " is changed from its owners");
			}
			Object removed = get(index);
			links().remove(index);
			if (rel.bidirection()) {
				unlinkField(document((Element) removed), "in_" + rel.name(), owner);
			}
			return removed;
		}

		public Object set(int index, Object element) {
			Object old = remove(index);
			add(index, element);
			return old;
		}
	}

	/** Answers an element's methods from its record. */
	private final class ElementHandler implements MethodInterceptor {
		private final ClassDefinition def;
		private final ODocument doc;

		ElementHandler(ClassDefinition def, ODocument doc) {
			this.def = def;
			this.doc = doc;
		}

		public Object intercept(Object obj, Method method, Object[] args, MethodProxy proxy) throws Throwable {
			String name = method.getName();
			Class<?> declaring = method.getDeclaringClass();
			if (declaring == DocumentBacked.class) {
				return doc;
			}
			if (declaring == Element.class) {
				if (name.equals("getElementId")) {
					return doc.getIdentity().toString();
				}
				((Visitor) args[0]).visit((Element) obj);
				return null;
			}
			if (declaring == Object.class) {
				if (name.equals("equals")) {
					return args[0] instanceof DocumentBacked && same(doc, ((DocumentBacked) args[0]).getGraphDocument());
				}
				if (name.equals("hashCode")) {
					return def.getName().hashCode();
				}
				if (name.equals("toString")) {
					return doc.toString();
				}
			}
			Method getter = def.getAccessor(name);
			if (getter != null && args.length == 0) {
				return get(doc, getter);
			}
			if (getter != null && args.length == 1) {
				set(doc, getter, args[0]);
				return null;
			}
			Class<?> impl = def.getStubClass() != null ? def.getStubClass() : Object.class;
			try {
				if (!Modifier.isAbstract(impl.getMethod(name, method.getParameterTypes()).getModifiers())) {
					return proxy.invokeSuper(obj, args);
				}
			} catch (NoSuchMethodException e) {
				// not implemented: below
			}
			throw new UnsupportedOperationException(def + " has no property, relation or stub method " + method);
		}
	}
}
