// Stand-in for the content engine server: one in-memory engine holding the domain and its object
// stores, started from the data file /engine-content.json. A fetch gives a copy of the stored
// object; a save carries out the object's pending actions and writes back its dirty properties and
// its lists. Class metadata is stored as ClassDefinition objects (made from the data file's class
// tree), so property types, reflective properties, searches and new subclasses all follow it.
package com.fentanix.apiimpl.core;

import com.fentanix.api.action.ChangeClass;
import com.fentanix.api.action.ChangeState;
import com.fentanix.api.action.Checkin;
import com.fentanix.api.action.Checkout;
import com.fentanix.api.action.Create;
import com.fentanix.api.action.Delete;
import com.fentanix.api.action.DemoteVersion;
import com.fentanix.api.action.Freeze;
import com.fentanix.api.action.PendingAction;
import com.fentanix.api.action.PromoteVersion;
import com.fentanix.api.admin.AddOn;
import com.fentanix.api.constants.AccessType;
import com.fentanix.api.constants.Cardinality;
import com.fentanix.api.constants.DeletionAction;
import com.fentanix.api.constants.LifecycleChangeFlags;
import com.fentanix.api.constants.PermissionSource;
import com.fentanix.api.constants.TypeID;
import com.fentanix.api.core.ObjectStore;
import com.fentanix.api.exception.EngineRuntimeException;
import com.fentanix.api.exception.ExceptionCode;
import com.fentanix.api.property.PropertyFilter;
import com.fentanix.api.util.Id;
import com.fentanix.api.util.UserContext;
import com.fentanix.apiimpl.collection.AbstractEngineSet;
import com.fentanix.apiimpl.constants.EnumConstant;
import com.fentanix.apiimpl.property.PropertiesImpl;
import com.fentanix.apiimpl.property.PropertyImpl;
import com.fentanix.apiimpl.property.UnevaluatedPropertyValue;
import com.fentanix.apiimpl.query.QueryEvaluator;
import com.fentanix.apiimpl.wsi.serialization.Util;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Engine {
	private static final String[] API_PACKAGES = { "core", "admin", "events", "security", "util", "meta" };
	private static final String TYPES = "BZDFGIOS", TYPE_NAMES[] = { "Binary", "Boolean", "DateTime", "Float64", "Id", "Integer32", "Object", "String" };
	/** Scope (the domain's or an object store's id) to the objects stored in it, by id. */
	private static final Map<Id, Map<Id, EngineObjectImpl>> stores = new LinkedHashMap<>();
	/** Scope to its ClassDefinitions by symbolic name and by id; dropped whenever the scope changes. */
	private static final Map<Id, Map<String, EngineObjectImpl>> classIndex = new HashMap<>();
	/** The data file's class tree: class name to {superclass name, property specs}. */
	private static final Map<String, String[]> specs = new LinkedHashMap<>();
	private static final Map<String, Id> primaryIds = new HashMap<>();
	private static final Map<String, Class<?>> interfaces = new HashMap<>();
	private static final Id domainId = Id.named("Domain");

	static {
		load();
	}

	private Engine() {
	}

	// ---- starting content

	private static void load() {
		try (InputStream in = Engine.class.getResourceAsStream("/engine-content.json")) {
			JSONObject data = OrderedJSONObject.parse(in), d = (JSONObject) data.get("domain"), dir = (JSONObject) data.get("directory");
			parseClasses((JSONArray) d.get("classes"));
			stores.put(domainId, new LinkedHashMap<>());
			installClasses(domainId);
			EngineObjectImpl domain = create("Domain", domainId, domainId);
			setData(domain, d);
			save(domain, false);
			EngineObjectImpl realm = create("Realm", domainId, null);
			realm.set("Name", dir.get("realm"));
			save(realm, false);
			for (String kind : new String[] { "User", "Group" })
				for (Object o : (JSONArray) dir.get(kind.toLowerCase() + "s")) {
					JSONObject u = (JSONObject) o;
					EngineObjectImpl p = create(kind, domainId, Id.named(kind + "_" + u.get("name")));
					p.set("Name", u.get("name"));
					p.set("ShortName", u.get("name"));
					p.set("DisplayName", u.get("displayName"));
					p.set("DistinguishedName", "cn=" + u.get("name") + "," + dir.get("realm"));
					p.set("Email", u.get("email"));
					save(p, false);
				}
			for (Object o : (JSONArray) d.get("objects"))
				loadObject((JSONObject) o, domainId);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Reads the class tree: one class a line, indented under its superclass, "Name: Prop T, ...". */
	private static void parseClasses(JSONArray lines) {
		List<String> parents = new ArrayList<>();
		for (Object o : lines) {
			String line = (String) o, p[] = line.trim().split(":", 2);
			int depth = (line.length() - line.stripLeading().length()) / 2;
			parents.subList(depth, parents.size()).clear();
			specs.put(p[0], new String[] { depth == 0 ? null : parents.get(depth - 1), p.length > 1 ? p[1] : "" });
			parents.add(p[0]);
			for (String prop : specs.get(p[0])[1].split(",")) {
				String[] t = prop.trim().split("\\s+");
				if (t[t.length - 1].startsWith("{")) primaryIds.put(t[0], new Id(t[t.length - 1]));
			}
		}
	}

	/** Stores a ClassDefinition for every class of the tree in the scope. */
	private static void installClasses(Id scope) {
		Map<String, List> defsOf = new HashMap<>();
		for (Map.Entry<String, String[]> e : specs.entrySet()) {
			String name = e.getKey(), sup = e.getValue()[0];
			List defs = new ArrayList();
			if (sup != null) for (Object d : defsOf.get(sup))
				defs.add(copy(d));
			for (String p : e.getValue()[1].split(","))
				if (!p.isBlank()) defs.add(propertyDefinition(scope, name, p.trim().split("\\s+")));
			defsOf.put(name, defs);
			EngineObjectImpl c = newObject(metaclass(scope, name), scope);
			init(c, "Id", Id.named("Class_" + name));
			for (String n : new String[] { "SymbolicName", "Name", "DisplayName" })
				init(c, n, name);
			if (sup != null) init(c, "SuperclassDefinition", reference(metaclass(scope, sup), scope, Id.named("Class_" + sup)).self);
			init(c, "PropertyDefinitions", new SubListImpl(defs));
			init(c, "ProtectedPropertyCount", defs.size());
			init(c, "IsHidden", false);
			init(c, "AllowsInstances", true);
			init(c, "IsSystemOwned", true);
			c.usn = 1;
			store(scope).put(c.id(), c);
		}
	}

	private static String metaclass(Id scope, String name) {
		List<String> ch = chain(scope, name);
		return ch.contains("Versionable") ? "VersionableClassDefinition" : ch.contains("Event") ? "EventClassDefinition" : "ClassDefinition";
	}

	/**
	 * A property definition from its spec: name, type letter with "*" (list) or "+" (set), then for objects the required class
	 * (".Name" of the property that points back, for sets), and an explicit id in braces or, for binaries, "=" and the default value.
	 */
	private static Object propertyDefinition(Id scope, String cls, String[] t) {
		int type = TYPES.indexOf(t[1].charAt(0)) + 1;
		EngineObjectImpl d = newObject("PropertyDefinition" + TYPE_NAMES[type - 1], scope);
		init(d, "Id", Id.named(cls + "." + t[0]));
		init(d, "PrimaryId", primaryId(t[0]));
		for (String n : new String[] { "SymbolicName", "Name", "DisplayName" })
			init(d, n, t[0]);
		init(d, "DataType", type);
		init(d, "Cardinality", t[1].length() == 1 ? Cardinality.SINGLE_AS_INT : t[1].endsWith("+") ? Cardinality.ENUM_AS_INT : Cardinality.LIST_AS_INT);
		init(d, "IsSystemOwned", true);
		init(d, "IsHidden", false);
		init(d, "IsValueRequired", false);
		init(d, "Settability", 0);
		if (t[t.length - 1].startsWith("=")) init(d, "PropertyDefaultBinary", t[t.length - 1].substring(1).getBytes(java.nio.charset.StandardCharsets.UTF_8));
		if (t.length > 2 && !t[2].startsWith("{") && !t[2].startsWith("=")) {
			String[] r = t[2].split("\\.");
			init(d, "RequiredClassId", Id.named("Class_" + r[0]));
			if (r.length > 1) init(d, "ReflectivePropertyId", primaryId(r[1]));
		}
		return d.self;
	}

	private static Id primaryId(String property) {
		return primaryIds.getOrDefault(property, Id.named("Prop_" + property));
	}

	/**
	 * Creates and saves an object of the data file (with the objects it holds, for an object store), or a class ("subclassOf",
	 * with "properties" in the class tree's form, each with its property template). Objects without an "Id" get one made from
	 * their data.
	 */
	private static void loadObject(JSONObject j, Id scope) {
		EngineObjectImpl o;
		if (j.containsKey("subclassOf")) {
			String name = (String) j.get("SymbolicName");
			o = handler(createSubclass(classRecord(scope, (String) j.get("subclassOf")), Id.named("Class_" + name)));
			o.set("DisplayName", name);
			for (String p : ((String) j.get("properties")).split(",")) {
				EngineObjectImpl d = handler(propertyDefinition(scope, name, p.trim().split("\\s+")));
				EngineObjectImpl t = create("PropertyTemplate" + TYPE_NAMES[(Integer) raw(d, "DataType") - 1], scope, (Id) raw(d, "PrimaryId"));
				for (String n : new String[] { "SymbolicName", "DisplayName", "DataType", "Cardinality" })
					t.set(n, raw(d, n));
				save(t, false);
				d.set("IsSystemOwned", false);
				d.set("PropertyTemplate", reference(t).self);
				((List) o.value("PropertyDefinitions")).add(d.self);
			}
		} else o = create((String) j.get("class"), scope, j.containsKey("Id") ? null : Id.named(scope + j.toString()));
		setData(o, j);
		save(o, false);
		if (j.containsKey("objects")) for (Object c : (JSONArray) j.get("objects"))
			loadObject((JSONObject) c, o.id());
	}

	private static void setData(EngineObjectImpl o, JSONObject j) {
		for (Object k : j.keySet()) {
			if (List.of("class", "classes", "objects", "subclassOf", "properties").contains(k)) continue;
			EngineObjectImpl d = definition(o.scope, o.className, (String) k);
			if (d == null) throw new IllegalStateException("engine-content.json: no property " + k + " in class " + o.className);
			Object v = j.get(k);
			if (v instanceof JSONArray) {
				List l = new ArrayList();
				for (Object e : (JSONArray) v)
					l.add(dataValue(o, d, e));
				v = new SubListImpl(l);
			} else v = dataValue(o, d, v);
			o.set((String) k, v);
			if (k.equals("Content")) o.set("ContentSize", ((byte[]) v).length);
		}
	}

	/** A data file value: binaries are text or {"base64": bytes}, objects are nested objects or names of stored ones. */
	private static Object dataValue(EngineObjectImpl o, EngineObjectImpl def, Object v) {
		TypeID t = TypeID.getInstanceFromInt((Integer) raw(def, "DataType"));
		if (t == TypeID.BINARY && v instanceof JSONObject) return java.util.Base64.getDecoder().decode((String) ((JSONObject) v).get("base64"));
		if (t == TypeID.BINARY) return ((String) v).getBytes(java.nio.charset.StandardCharsets.UTF_8);
		if (t != TypeID.OBJECT) return Util.fromJson(t, v);
		if (v instanceof JSONObject) {
			EngineObjectImpl c = create((String) ((JSONObject) v).get("class"), o.scope, null);
			setData(c, (JSONObject) v);
			return c.self;
		}
		for (Id s : new Id[] { o.scope, domainId })
			for (EngineObjectImpl r : store(s).values())
				if (v.equals(name(r))) return reference(r).self;
		throw new IllegalStateException("engine-content.json: no object named " + v);
	}

	// ---- class metadata

	/** The class and its superclasses, nearest first. */
	static synchronized List<String> chain(Id scope, String cls) {
		List<String> l = new ArrayList<>();
		while (cls != null) {
			l.add(cls);
			String[] s = specs.get(cls);
			if (s != null) cls = s[0];
			else {
				EngineObjectImpl c = classRecord(scope, cls);
				Object sup = c == null ? null : raw(c, "SuperclassDefinition");
				if (c == null || sup == null) throw new EngineRuntimeException(ExceptionCode.E_BAD_CLASSID, cls);
				cls = (String) raw(store(scope).get(idOf(sup)), "SymbolicName");
			}
		}
		return l;
	}

	static boolean isa(Id scope, String cls, String ancestor) {
		return chain(scope, cls).contains(ancestor);
	}

	/** The stored ClassDefinition named by symbolic name or id (in any case), or null. */
	static synchronized EngineObjectImpl classRecord(Id scope, String ident) {
		Map<String, EngineObjectImpl> index = classIndex.get(scope);
		if (index == null) {
			classIndex.put(scope, index = new HashMap<>());
			for (EngineObjectImpl r : store(scope).values())
				if (r.className.endsWith("ClassDefinition")) {
					index.put(String.valueOf(raw(r, "SymbolicName")).toLowerCase(), r);
					index.put(r.id().toString().toLowerCase(), r);
				}
		}
		return index.get(ident.trim().toLowerCase());
	}

	/** The symbolic name of a class given by name or id. */
	static String className(Id scope, String ident) {
		EngineObjectImpl c = classRecord(scope, ident);
		if (c == null) throw new EngineRuntimeException(ExceptionCode.E_BAD_CLASSID, ident);
		return (String) raw(c, "SymbolicName");
	}

	/** The symbolic names of a class and all its subclasses. */
	static Set<String> subclasses(Id scope, String cls) {
		String name = className(scope, cls);
		Set<String> s = new HashSet<>();
		for (EngineObjectImpl r : store(scope).values())
			if (r.className.endsWith("ClassDefinition") && isa(scope, (String) raw(r, "SymbolicName"), name)) s.add((String) raw(r, "SymbolicName"));
		return s;
	}

	static List definitions(Id scope, String cls) {
		EngineObjectImpl c = classRecord(scope, cls);
		return c == null ? new ArrayList() : (List) raw(c, "PropertyDefinitions");
	}

	/** The definition of a property of a class, or null. */
	static EngineObjectImpl definition(Id scope, String cls, String name) {
		for (Object d : definitions(scope, cls))
			if (name.equals(handler(d).value("SymbolicName"))) return handler(d);
		return null;
	}

	// ---- objects

	static Map<Id, EngineObjectImpl> store(Id scope) {
		Map<Id, EngineObjectImpl> s = stores.get(scope);
		if (s == null) throw new EngineRuntimeException(ExceptionCode.E_OBJECT_NOT_FOUND, "ObjectStore", scope);
		return s;
	}

	private static void put(EngineObjectImpl rec) {
		store(rec.scope).put(rec.id(), rec);
		classIndex.remove(rec.scope);
	}

	/** A new object of the class, behind the API interface of the class or of its nearest superclass that has one. */
	static EngineObjectImpl newObject(String cls, Id scope) {
		EngineObjectImpl o = isa(scope, cls, "ObjectStore") ? new ObjectStoreImpl(cls, scope) : new EngineObjectImpl(cls, scope);
		if (!(o instanceof ObjectStore)) o.self = Proxy.newProxyInstance(Engine.class.getClassLoader(), new Class[] { apiInterface(scope, cls) }, o);
		return o;
	}

	private static synchronized Class<?> apiInterface(Id scope, String cls) {
		for (String c : chain(scope, cls)) {
			if (!interfaces.containsKey(c)) {
				interfaces.put(c, null);
				for (String p : API_PACKAGES)
					try {
						Class<?> i = Class.forName("com.fentanix.api." + p + "." + c);
						if (i.isInterface()) interfaces.put(c, i);
					} catch (ClassNotFoundException e) {
						// not in this package
					}
			}
			if (interfaces.get(c) != null) return interfaces.get(c);
		}
		throw new IllegalStateException("no API interface for " + cls);
	}

	/** The object behind an API object. */
	public static EngineObjectImpl handler(Object o) {
		if (o instanceof EngineObjectImpl) return (EngineObjectImpl) o;
		Object h = o != null && Proxy.isProxyClass(o.getClass()) ? Proxy.getInvocationHandler(o) : null;
		return h instanceof EngineObjectImpl ? (EngineObjectImpl) h : null;
	}

	/** The id of an object, or null. */
	static Id idOf(Object o) {
		return o == null ? null : handler(o).id();
	}

	/** The objects a value holds: the items of a set or list, or the value itself. */
	public static Object[] elements(Object v) {
		return v instanceof AbstractEngineSet ? ((AbstractEngineSet) v).toArray() : v instanceof List ? ((List) v).toArray() : new Object[] { v };
	}

	/** A reference to a stored object: its properties are read when first asked for. */
	static EngineObjectImpl reference(String cls, Id scope, Id id) {
		EngineObjectImpl o = newObject(cls, scope);
		init(o, "Id", id);
		o.stored = true;
		return o;
	}

	static EngineObjectImpl reference(EngineObjectImpl rec) {
		return reference(rec.className, rec.scope, rec.id());
	}

	public static synchronized Object reference(Id scope, String cls, String ident) {
		return reference(find(scope, cls, ident)).self;
	}

	/** A copy of a value: stored objects become references, other objects and lists are copied. */
	static Object copy(Object v) {
		EngineObjectImpl h = handler(v);
		if (h != null) {
			if (h.stored) return reference(h.className, h.scope, h.id()).self;
			EngineObjectImpl c = newObject(h.className, h.scope);
			c.loaded = true;
			for (Iterator it = h.props.iterator(); it.hasNext();)
				c.props.put(((PropertyImpl) it.next()).copy(Engine::copy));
			return c.self;
		}
		List l = new ArrayList();
		if (v instanceof AbstractEngineSet) for (Iterator it = ((AbstractEngineSet) v).iterator(); it.hasNext();)
			l.add(copy(it.next()));
		if (v instanceof AbstractEngineSet) return new SetImpl(l, null);
		if (!(v instanceof List)) return v;
		for (Object e : (List) v)
			l.add(copy(e));
		return new SubListImpl(l);
	}

	private static void init(EngineObjectImpl o, String name, Object value) {
		o.props.put(infer(name, value));
	}

	/** A property typed by the class's definition, else by the value. */
	public static PropertyImpl property(EngineObjectImpl o, String name, Object value) {
		PropertyImpl old = (PropertyImpl) o.props.get(name);
		if (old != null) return PropertyImpl.make(name, old.getType(), old.getCardinality(), value);
		EngineObjectImpl d = definition(o.scope, o.className, name);
		if (d == null) return infer(name, value);
		return PropertyImpl.make(name, TypeID.getInstanceFromInt((Integer) raw(d, "DataType")), Cardinality.getInstanceFromInt((Integer) raw(d, "Cardinality")), value);
	}

	public static PropertyImpl infer(String name, Object v) {
		Cardinality card = v instanceof AbstractEngineSet ? Cardinality.ENUM : v instanceof List ? Cardinality.LIST : Cardinality.SINGLE;
		Object e = v instanceof List && !((List) v).isEmpty() ? ((List) v).get(0) : v;
		TypeID t = e instanceof Integer ? TypeID.LONG : e instanceof Double ? TypeID.DOUBLE : e instanceof Boolean ? TypeID.BOOLEAN : e instanceof Date ? TypeID.DATE
				: e instanceof Id ? TypeID.GUID : e instanceof byte[] ? TypeID.BINARY : handler(e) != null ? TypeID.OBJECT : TypeID.STRING;
		return PropertyImpl.make(name, card == Cardinality.ENUM ? TypeID.OBJECT : t, card, v);
	}

	/** A stored value as the type a getter declares: constants are stored as their int value. */
	static Object convert(Object v, Class<?> type) {
		if (v instanceof Integer && EnumConstant.class.isAssignableFrom(type)) return EnumConstant.fromInt((Class) type, (Integer) v);
		return v;
	}

	/** The value of a property of a stored record. */
	static Object raw(EngineObjectImpl rec, String name) {
		PropertyImpl p = (PropertyImpl) rec.props.get(name);
		return p == null ? null : p.getObjectValue();
	}

	private static String name(EngineObjectImpl r) {
		for (String n : new String[] { "PathName", "SymbolicName", "Name" })
			if (raw(r, n) != null) return (String) raw(r, n);
		return null;
	}

	/** The stored object an identity (id, or path, symbolic name or name) names, of the class or a subclass. */
	static synchronized EngineObjectImpl find(Id scope, String cls, String ident) {
		Map<Id, EngineObjectImpl> st = store(scope);
		EngineObjectImpl r = null;
		if (ident.trim().startsWith("{")) r = st.get(new Id(ident));
		else for (EngineObjectImpl c : st.values())
			if (ident.equals(raw(c, "PathName")) || ident.equals(raw(c, "SymbolicName")) || ident.equals(raw(c, "Name"))) {
				if (cls == null || isa(scope, c.className, className(scope, cls))) r = c;
				if (r != null) break;
			}
		int slash = ident.lastIndexOf('/');
		if (r == null && slash > 0) r = filed(scope, ident.substring(0, slash), ident.substring(slash + 1));
		if (r == null || cls != null && !isa(scope, r.className, className(scope, cls)))
			throw new EngineRuntimeException(ExceptionCode.E_OBJECT_NOT_FOUND, cls, ident);
		return r;
	}

	/** The object filed in a folder (given by path) under a containment name, or null. */
	private static EngineObjectImpl filed(Id scope, String folder, String name) {
		for (EngineObjectImpl c : store(scope).values())
			if (name.equals(raw(c, "ContainmentName")) && folder.equals(raw(store(scope).get(idOf(raw(c, "Tail"))), "PathName")))
				return store(scope).get(idOf(raw(c, "Head")));
		return null;
	}

	public static synchronized Object fetch(Id scope, String cls, String ident, PropertyFilter filter) {
		EngineObjectImpl o = reference(find(scope, cls, ident));
		fill(o, null);
		filter(o, filter, 0);
		return o.self;
	}

	/**
	 * Fills in the object's missing properties (or the one named) from its stored record; what the record lacks comes from the
	 * class: empty lists, deferred sets, nulls.
	 */
	static synchronized void fill(EngineObjectImpl o, String only) {
		EngineObjectImpl rec = store(o.scope).get(o.id());
		if (rec == null) throw new EngineRuntimeException(ExceptionCode.E_OBJECT_NOT_FOUND, o.className, o.id());
		if (!o.loaded) {
			o.className = rec.className;
			o.usn = rec.usn;
		}
		for (Iterator it = rec.props.iterator(); it.hasNext();) {
			PropertyImpl p = (PropertyImpl) it.next();
			if ((only == null || only.equals(p.getPropertyName())) && !o.props.isPropertyPresent(p.getPropertyName())) o.props.put(p.copy(Engine::copy));
		}
		defaults(o, only, true);
		if (only == null) o.loaded = true;
	}

	/** Puts the class's properties that the object lacks: lists empty, sets deferred (for stored objects), others null. */
	private static void defaults(EngineObjectImpl o, String only, boolean stored) {
		for (Object d : definitions(o.scope, o.className)) {
			EngineObjectImpl def = handler(d);
			String n = (String) def.value("SymbolicName");
			if (only != null && !only.equals(n) || o.props.isPropertyPresent(n)) continue;
			int card = (Integer) def.value("Cardinality");
			Object v = card == Cardinality.LIST_AS_INT ? new SubListImpl(new ArrayList()) : null;
			if (card == Cardinality.ENUM_AS_INT || n.equals("ClassDescription")) {
				if (!stored) continue;
				v = new UnevaluatedPropertyValue((ObjectReferenceBase) o.getObjectReference(), n);
			}
			o.props.put(property(o, n, v));
		}
	}

	/**
	 * Applies a property filter to a fetched object: keeps the included properties (dependent objects stay whole) and reads
	 * object values down to the filter's recursion depth.
	 */
	static void filter(EngineObjectImpl o, PropertyFilter f, int level) {
		if (f == null) return;
		List<PropertyImpl> ps = new ArrayList<>();
		for (Iterator it = o.props.iterator(); it.hasNext();)
			ps.add((PropertyImpl) it.next());
		for (PropertyImpl p : ps) {
			String n = p.getPropertyName();
			if (!f.isIncluded(n) && (level == 0 || o.stored)) o.props.removeFromCache(n);
			else if (p.getType() == TypeID.OBJECT && level < f.getMaxRecursion(n)) {
				Object v = p.getObjectValue();
				for (Object e : elements(v)) {
					EngineObjectImpl h = handler(e);
					if (h == null) continue;
					if (h.stored && !h.loaded) fill(h, null);
					filter(h, f, level + 1);
				}
			}
		}
	}

	/** A new object of the class (named or by id), with its class's properties; independent objects get an id and a pending Create. */
	public static synchronized EngineObjectImpl create(String cls, Id scope, Id id) {
		EngineObjectImpl o = newObject(className(scope, cls), scope);
		o.loaded = true;
		defaults(o, null, false);
		if (definition(scope, o.className, "Id") != null) o.set("Id", id != null ? id : Id.createId());
		int type = o.className.startsWith("PropertyTemplate") ? List.of(TYPE_NAMES).indexOf(o.className.substring(16)) : -1;
		if (type >= 0) o.set("DataType", type + 1);
		if (isa(scope, o.className, "IndependentObject")) o.pending.add(new Create(null, null, null, null, null, null));
		return o;
	}

	// ---- Factory calls (the scope is a domain or object store, or null for the domain)

	/** A new object for a Factory method: of the class given, else of the Factory's class. */
	public static <T> T instance(Object scope, String classId, String factoryClass, Id id) {
		return (T) create(classId != null ? classId : factoryClass, inner(handler(scope)), id).self;
	}

	/** A new content element: only the properties set on it are present. */
	public static <T> T element(String cls) {
		EngineObjectImpl o = create(cls, domainId, null);
		o.props.clear();
		return (T) o.self;
	}

	public static <T> T fetchFrom(Object scope, String cls, Object ident, PropertyFilter filter) {
		return (T) fetch(inner(handler(scope)), cls, ident.toString(), filter);
	}

	public static <T> T referenceIn(Object scope, String cls, Object ident) {
		return (T) reference(inner(handler(scope)), cls, ident.toString());
	}

	public static <T> T list() {
		return (T) new SubListImpl(new ArrayList());
	}

	public static synchronized <T> T description(Object scope, String cls, PropertyFilter filter) {
		Id in = inner(handler(scope));
		EngineObjectImpl d = handler(describe(classRecord(in, className(in, cls))));
		filter(d, filter, 0);
		return (T) d.self;
	}

	public static String domainId() {
		return domainId.toString();
	}

	/** A new object store whose administrators have every right and whose users may read. */
	public static synchronized <T> T newObjectStore(String[] administrators, String[] users) {
		EngineObjectImpl os = create("ObjectStore", domainId, null);
		for (String[] names : new String[][] { administrators, users })
			for (String n : names) {
				EngineObjectImpl p = create("AccessPermission", domainId, null);
				p.set("GranteeName", n);
				p.set("AccessType", AccessType.ALLOW);
				p.set("AccessMask", names == administrators ? -1 : 1);
				p.set("PermissionSource", PermissionSource.SOURCE_DIRECT);
				((List) os.value("Permissions")).add(p.self);
			}
		return (T) os.self;
	}

	/** The scope an object opens (a domain or object store) or lies in. */
	static Id inner(EngineObjectImpl o) {
		return o == null ? domainId : o.className.equals("Domain") || isa(o.scope, o.className, "ObjectStore") ? o.id() : o.scope;
	}

	public static Id scope(String objectStoreIdentity) {
		if (objectStoreIdentity == null || objectStoreIdentity.isEmpty()) return domainId;
		return find(domainId, "ObjectStore", objectStoreIdentity).id();
	}

	static String storeIdentity(Id scope) {
		return scope == null || scope.equals(domainId) ? null : scope.toString();
	}

	static ObjectStore objectStore(Id scope) {
		return scope == null || scope.equals(domainId) ? null : (ObjectStore) reference("ObjectStore", domainId, scope).self;
	}

	/** An object read from engine-object JSON: a reference to a stored object, or an object (stored or new) whose properties the reader puts. */
	public static synchronized EngineObjectImpl restored(String cls, String objectStore, String objectId, Number usn, boolean whole) {
		Id scope = scope(objectStore), id = objectId == null ? null : new Id(objectId);
		if (!whole) return reference(className(scope, cls), scope, id);
		EngineObjectImpl o = newObject(className(scope, cls), scope);
		if (id != null) init(o, "Id", id);
		o.stored = id != null && store(scope).containsKey(id);
		o.loaded = true;
		o.usn = usn == null ? null : usn.intValue();
		return o;
	}

	public static Object self(EngineObjectImpl o) {
		return o.self;
	}

	/** Whether an object is only a reference: a stored object whose properties have not been read. */
	public static boolean isReference(EngineObjectImpl o) {
		return o.stored && !o.loaded;
	}

	// ---- saving

	/** The Recover pending action of a recovery item: puts the deleted object it holds back in the store. */
	static class Recover extends PendingAction {
	}

	/** Saves objects together: when one fails, the store is put back as it was. */
	public static synchronized void saveAll(List objects, boolean refresh) {
		Map<Id, Map<Id, EngineObjectImpl>> before = new LinkedHashMap<>();
		for (Map.Entry<Id, Map<Id, EngineObjectImpl>> e : stores.entrySet())
			before.put(e.getKey(), new LinkedHashMap<>(e.getValue()));
		try {
			for (Object o : objects)
				save(handler(o), refresh);
		} catch (RuntimeException e) {
			stores.clear();
			stores.putAll(before);
			classIndex.clear();
			throw e;
		}
	}

	static synchronized void save(EngineObjectImpl o, boolean refresh) {
		boolean gone = false, created = false;
		for (PendingAction a : o.pending) {
			if (a instanceof Create) {
				Create c = (Create) a;
				if (c.classId != null) o.className = className(o.scope, c.classId);
				if (c.objectId != null) o.set("Id", new Id(c.objectId));
				if (store(o.scope).containsKey(o.id())) throw new EngineRuntimeException(ExceptionCode.E_BAD_PARAMETER, "Id", o.id() + " is in use");
				EngineObjectImpl rec = new EngineObjectImpl(o.className, o.scope);
				rec.usn = 0;
				init(rec, "Id", o.id());
				put(rec);
				for (Iterator it = o.props.iterator(); it.hasNext();)
					((PropertyImpl) it.next()).setDirty(true);
				o.stored = created = true;
				stamp(o, "Creator", "DateCreated");
				onCreate(o);
			} else gone |= apply(o, a);
		}
		o.pending.clear();
		if (gone) return;
		if (!o.stored) throw new EngineRuntimeException(ExceptionCode.E_OBJECT_NOT_FOUND, o.className, o.id());
		stamp(o, "LastModifier", "DateLastModified");
		EngineObjectImpl old = store(o.scope).get(o.id());
		if (old == null) throw new EngineRuntimeException(ExceptionCode.E_OBJECT_NOT_FOUND, o.className, o.id());
		EngineObjectImpl rec = new EngineObjectImpl(o.className, o.scope);
		for (Iterator it = old.props.iterator(); it.hasNext();)
			rec.props.put((PropertyImpl) it.next());
		for (Iterator it = o.props.iterator(); it.hasNext();) {
			PropertyImpl p = (PropertyImpl) it.next();
			boolean write = p.isDirty() || p.getCardinality() == Cardinality.LIST;
			if (write && p.isEvaluated() && p.getCardinality() != Cardinality.ENUM) rec.props.put(p.copy(Engine::copy));
			p.setDirty(false);
		}
		derive(rec);
		o.usn = rec.usn = old.usn + 1;
		put(rec);
		if (refresh) o.refresh();
	}

	private static void stamp(EngineObjectImpl o, String user, String date) {
		if (definition(o.scope, o.className, user) == null) return;
		o.set(user, UserContext.getCurrentUser());
		o.set(date, new Date());
	}

	/** Values the engine keeps from others: display names and texts from their localized lists, a missing name, a folder's path. */
	private static void derive(EngineObjectImpl rec) {
		for (String n : new String[] { "DisplayName", "DescriptiveText" }) {
			Object l = raw(rec, n + "s");
			if (l instanceof List && !((List) l).isEmpty()) rec.props.put(property(rec, n, handler(((List) l).get(0)).value("LocalizedText")));
		}
		if (raw(rec, "FolderName") != null) {
			Object parent = raw(rec, "Parent");
			String path = parent == null ? "" : (String) raw(store(rec.scope).get(idOf(parent)), "PathName");
			rec.props.put(property(rec, "PathName", parent == null ? "/" : (path.endsWith("/") ? path : path + "/") + raw(rec, "FolderName")));
		}
		Object elements = raw(rec, "ContentElements");
		if (elements != null && definition(rec.scope, rec.className, "MimeType") != null) {
			double size = 0;
			for (Object e : (List) elements)
				size += handler(e).value("ContentSize") == null ? 0 : ((Number) handler(e).value("ContentSize")).doubleValue();
			rec.props.put(property(rec, "ContentSize", size));
			rec.props.put(property(rec, "MimeType", ((List) elements).isEmpty() ? null : handler(((List) elements).get(0)).value("ContentType")));
		}
		if (rec.props.isPropertyPresent("DisplayName") && raw(rec, "DisplayName") == null) rec.props.put(property(rec, "DisplayName", raw(rec, "Name")));
		if (rec.props.isPropertyPresent("Name") && raw(rec, "Name") == null)
			for (String n : new String[] { "DisplayName", "SymbolicName", "FolderName", "DocumentTitle" })
				if (raw(rec, n) != null) {
					rec.props.put(property(rec, "Name", raw(rec, n)));
					break;
				}
	}

	/** What a new object brings with it: an object store its classes and root folder, a document its version series. */
	private static void onCreate(EngineObjectImpl o) {
		if (o instanceof ObjectStore) {
			stores.put(o.id(), new LinkedHashMap<>());
			installClasses(o.id());
			EngineObjectImpl root = create("Folder", o.id(), null);
			root.set("FolderName", "Root");
			save(root, false);
			o.set("RootFolder", reference(root).self);
		}
		if (isa(o.scope, o.className, "Document") && o.value("VersionSeries") == null) {
			EngineObjectImpl vs = create("VersionSeries", o.scope, null);
			save(vs, false);
			o.set("VersionSeries", reference(vs).self);
			version(o, 0, 0);
			o.set("IsCurrentVersion", true);
		}
	}

	private static void version(EngineObjectImpl o, int major, int minor) {
		o.set("MajorVersionNumber", major);
		o.set("MinorVersionNumber", minor);
	}

	private static int number(EngineObjectImpl o, String name) {
		Object v = o.value(name);
		return v == null ? 0 : (Integer) v;
	}

	/** Sets properties on every stored version of the document's series other than the document. */
	private static void setOnVersions(EngineObjectImpl o, Object... nameValues) {
		Id vs = idOf(o.value("VersionSeries"));
		for (EngineObjectImpl r : new ArrayList<>(store(o.scope).values())) {
			Object s = raw(r, "VersionSeries");
			if (!vs.equals(idOf(s)) || r.id().equals(o.id())) continue;
			EngineObjectImpl v = reference(r);
			for (int i = 0; i < nameValues.length; i += 2)
				v.set((String) nameValues[i], nameValues[i + 1]);
			save(v, false);
		}
	}

	/** Carries out an action other than Create on the object (and on the stored objects it touches); true when the object is gone. */
	private static boolean apply(EngineObjectImpl o, PendingAction a) {
		if (a instanceof Delete) {
			store(o.scope).remove(o.id());
			classIndex.remove(o.scope);
			stores.remove(o.id());
			return true;
		}
		if (a instanceof Recover) {
			EngineObjectImpl d = handler(copy(o.value("DeletedObject")));
			EngineObjectImpl rec = new EngineObjectImpl(d.className, o.scope);
			for (Iterator it = d.props.iterator(); it.hasNext();)
				rec.props.put((PropertyImpl) it.next());
			rec.usn = 1;
			put(rec);
			store(o.scope).remove(o.id());
			return true;
		}
		if (a instanceof Checkin) {
			EngineObjectImpl base = o;
			for (EngineObjectImpl r : store(o.scope).values())
				if (Boolean.TRUE.equals(raw(r, "IsCurrentVersion")) && !r.id().equals(o.id()) && idOf(o.value("VersionSeries")).equals(idOf(raw(r, "VersionSeries"))))
					base = reference(r);
			if (((Checkin) a).minorVersion) version(o, number(base, "MajorVersionNumber"), number(base, "MinorVersionNumber") + 1);
			else version(o, number(base, "MajorVersionNumber") + 1, 0);
			setOnVersions(o, "IsCurrentVersion", false, "IsReserved", false, "Reservation", null);
			o.set("IsCurrentVersion", true);
			o.set("IsReserved", false);
			o.set("Reservation", null);
		} else if (a instanceof Checkout) {
			Checkout c = (Checkout) a;
			String cls = c.reservationClass != null ? c.reservationClass : o.className;
			EngineObjectImpl r = create(cls, o.scope, c.reservationId != null ? new Id(c.reservationId) : null);
			for (Iterator it = o.props.iterator(); it.hasNext();) {
				PropertyImpl p = (PropertyImpl) it.next();
				if (!p.getPropertyName().equals("Id") && p.isEvaluated() && p.getCardinality() != Cardinality.ENUM)
					r.set(p.getPropertyName(), copy(p.getObjectValue()));
			}
			r.set("IsCurrentVersion", false);
			save(r, false);
			setOnVersions(o, "IsReserved", true, "Reservation", reference(r).self);
			o.set("IsReserved", true);
			o.set("Reservation", reference(r).self);
		} else if (a instanceof PromoteVersion) version(o, number(o, "MajorVersionNumber") + 1, 0);
		else if (a instanceof DemoteVersion) version(o, Math.max(0, number(o, "MajorVersionNumber") - 1), 1);
		else if (a instanceof Freeze) o.set("IsFrozenVersion", true);
		else if (a instanceof ChangeClass) o.className = className(o.scope, ((ChangeClass) a).newClass);
		else if (a instanceof ChangeState) changeState(o, ((ChangeState) a).flags);
		return false;
	}

	/** Moves a document along the states of its lifecycle policy. */
	private static void changeState(EngineObjectImpl o, LifecycleChangeFlags flags) {
		Object policy = o.value("DocumentLifecyclePolicy");
		if (policy == null) throw new EngineRuntimeException(ExceptionCode.E_NOT_SUPPORTED, "the document has no lifecycle policy");
		if (flags == LifecycleChangeFlags.SET_EXCEPTION || flags == LifecycleChangeFlags.CLEAR_EXCEPTION) {
			o.set("IsInExceptionState", flags == LifecycleChangeFlags.SET_EXCEPTION);
			return;
		}
		List<String> states = new ArrayList<>();
		for (Object s : (List) handler(policy).value("DocumentStates"))
			states.add((String) handler(s).value("StateName"));
		int i = states.indexOf(o.value("CurrentState"));
		i = flags == LifecycleChangeFlags.RESET ? 0 : flags == LifecycleChangeFlags.PROMOTE ? i + 1 : i - 1;
		if (i < 0 || i >= states.size()) throw new EngineRuntimeException(ExceptionCode.E_NOT_SUPPORTED, "no lifecycle state to go to");
		o.set("CurrentState", states.get(i));
	}

	// ---- computed values

	/** The value of a property that was not fetched: a reflective set, a class description, or the stored value. */
	public static synchronized Object evaluate(UnevaluatedPropertyValue u) {
		ObjectReferenceBase r = u.getReference();
		String name = u.getPropertyName();
		Id scope = scope(r.getObjectStoreIdentity());
		if (r.getClassIdentity().equals("ClassDescription")) {
			EngineObjectImpl c = classRecord(scope, r.getObjectIdentity());
			Object sup = raw(c, "SuperclassDefinition");
			if (name.equals("SuperclassDescription")) return sup == null ? null : describe(store(scope).get(idOf(sup)));
			List l = new ArrayList();
			if (name.equals("PropertyDescriptions")) {
				for (Object d : (List) raw(c, "PropertyDefinitions"))
					l.add(describe(handler(d), "PropertyDescription"));
				return new SubListImpl(l);
			}
			for (EngineObjectImpl s : store(scope).values())
				if (s.className.endsWith("ClassDefinition") && c.id().equals(idOf(raw(s, "SuperclassDefinition")))) l.add(describe(s));
			return new SetImpl(l, null);
		}
		EngineObjectImpl o = find(scope, r.getClassIdentity(), r.getObjectIdentity());
		if (name.equals("ClassDescription")) return describe(classRecord(scope, o.className));
		EngineObjectImpl d = definition(scope, o.className, name);
		if (d == null || (Integer) raw(d, "Cardinality") != Cardinality.ENUM_AS_INT) return copy(raw(o, name));
		return reflective(o, d);
	}

	/**
	 * The objects of the definition's required class (in the scope the owner opens or lies in) whose reflective property points
	 * to the owner; all of them when there is none.
	 */
	private static SetImpl reflective(EngineObjectImpl owner, EngineObjectImpl def) {
		Id in = inner(owner);
		String cls = className(in, raw(def, "RequiredClassId").toString()), back = null;
		Set<String> classes = subclasses(in, cls);
		if (raw(def, "ReflectivePropertyId") != null) for (Object d : definitions(in, cls))
			if (raw(def, "ReflectivePropertyId").equals(handler(d).value("PrimaryId"))) back = (String) handler(d).value("SymbolicName");
		List l = new ArrayList();
		for (EngineObjectImpl r : store(in).values()) {
			Object v = back == null ? null : raw(r, back);
			if (classes.contains(r.className) && (back == null || owner.id().equals(idOf(v)))) l.add(reference(r).self);
		}
		return new SetImpl(l, null);
	}

	/** A class description of a stored class: its names and ids, with its superclass, subclasses and property descriptions deferred. */
	private static Object describe(EngineObjectImpl c) {
		EngineObjectImpl d = handler(describe(c, "ClassDescription"));
		for (String n : new String[] { "SuperclassDescription", "ImmediateSubclassDescriptions", "PropertyDescriptions" })
			d.props.put(property(d, n, new UnevaluatedPropertyValue((ObjectReferenceBase) d.getObjectReference(), n)));
		return d.self;
	}

	/** A description of the class's kind of a stored definition: the values the description class defines. */
	private static Object describe(EngineObjectImpl def, String cls) {
		EngineObjectImpl d = newObject(cls, def.scope);
		d.loaded = true;
		for (Object pd : definitions(def.scope, cls)) {
			String n = (String) handler(pd).value("SymbolicName");
			if (def.props.isPropertyPresent(n)) d.props.put(((PropertyImpl) def.props.get(n)).copy(Engine::copy));
		}
		return d.self;
	}

	// ---- searches

	/** Evaluates a query over the objects stored in a scope. */
	public static synchronized QueryEvaluator.Result<EngineObjectImpl> select(Id scope, String sql) {
		return QueryEvaluator.select(sql, new QueryEvaluator.Source<EngineObjectImpl>() {
			public Iterable<EngineObjectImpl> scan(String cls, boolean includeSubclasses) {
				Set<String> classes = includeSubclasses ? subclasses(scope, cls) : Set.of(className(scope, cls));
				List<EngineObjectImpl> l = new ArrayList<>();
				for (EngineObjectImpl r : store(scope).values())
					if (classes.contains(r.className)) l.add(r);
				return l;
			}

			public Object value(EngineObjectImpl r, String property) {
				if (property.equalsIgnoreCase("This")) return reference(r).self;
				for (Iterator it = r.props.iterator(); it.hasNext();) {
					PropertyImpl p = (PropertyImpl) it.next();
					if (p.getPropertyName().equalsIgnoreCase(property)) return p.getObjectValue();
				}
				return null;
			}

			public boolean inFolder(EngineObjectImpl r, String folder, boolean includeSubfolders) {
				Set<Id> folders = new HashSet<>();
				folders.add(find(scope, "Folder", folder).id());
				for (int n = 0; includeSubfolders && n != folders.size();) {
					n = folders.size();
					for (EngineObjectImpl f : store(scope).values())
						if (raw(f, "FolderName") != null && folders.contains(idOf(raw(f, "Parent")))) folders.add(f.id());
				}
				if (raw(r, "FolderName") != null) return folders.contains(idOf(raw(r, "Parent")));
				for (EngineObjectImpl c : store(scope).values())
					if (r.id().equals(idOf(raw(c, "Head"))) && folders.contains(idOf(raw(c, "Tail")))) return true;
				return false;
			}
		});
	}

	/** A fetched copy of a stored object, as a search returns it. */
	public static Object fetched(EngineObjectImpl rec, PropertyFilter filter) {
		EngineObjectImpl o = reference(rec);
		fill(o, null);
		filter(o, filter, 0);
		return o.self;
	}

	/** The classes of an object store as class descriptions (only those named, when names are given). */
	public static synchronized List descriptions(Id scope, String[] names) {
		List l = new ArrayList();
		for (EngineObjectImpl r : store(scope).values())
			if (r.className.endsWith("ClassDefinition") && (names == null || List.of(names).contains(raw(r, "SymbolicName")))) l.add(describe(r));
		return l;
	}

	/** A search row: the columns of a stored object ("*" for all its properties), named by their alias where they have one. */
	static PropertiesImpl row(EngineObjectImpl rec, List<String[]> columns) {
		PropertiesImpl row = new PropertiesImpl(null);
		for (String[] c : columns)
			for (Iterator it = rec.props.iterator(); it.hasNext();) {
				PropertyImpl p = (PropertyImpl) it.next();
				if (c[0].equals("*") || c[0].equalsIgnoreCase(p.getPropertyName()))
					row.put(c[1] == null ? p.copy(Engine::copy) : PropertyImpl.make(c[1], p.getType(), p.getCardinality(), copy(p.getObjectValue())));
			}
		for (String[] c : columns)
			if (c[0].equalsIgnoreCase("This")) row.put(PropertyImpl.make(c[1] == null ? c[0] : c[1], TypeID.OBJECT, Cardinality.SINGLE, reference(rec).self));
		return row;
	}

	/** The users and groups of the directory. */
	public static synchronized List principals(PropertyFilter filter) {
		List l = new ArrayList();
		for (EngineObjectImpl r : store(domainId).values())
			if (r.className.equals("User") || r.className.equals("Group")) l.add(fetched(r, filter));
		return l;
	}

	/** The name of the directory's realm. */
	public static synchronized String realm() {
		for (EngineObjectImpl r : store(domainId).values())
			if (r.className.equals("Realm")) return (String) raw(r, "Name");
		return null;
	}

	// ---- class and add-on behaviour

	/** A new, unsaved subclass: the superclass's property definitions, all of them protected. */
	static Object createSubclass(EngineObjectImpl c, Id id) {
		EngineObjectImpl s = create(c.className, c.scope, id);
		List defs = (List) c.value("PropertyDefinitions");
		for (Object d : defs)
			((List) s.value("PropertyDefinitions")).add(copy(d));
		s.set("SuperclassDefinition", reference(c.className, c.scope, c.id()).self);
		s.set("ProtectedPropertyCount", defs.size());
		s.set("IsSystemOwned", false);
		s.set("IsHidden", false);
		s.set("AllowsInstances", true);
		return s.self;
	}

	/** A new property definition made from a property template. */
	static Object createClassProperty(EngineObjectImpl t) {
		int type = (Integer) t.value("DataType");
		EngineObjectImpl d = create("PropertyDefinition" + TYPE_NAMES[type - 1], t.scope, null);
		for (String n : new String[] { "SymbolicName", "DisplayName", "DisplayNames", "DescriptiveText", "DescriptiveTexts", "DataType", "Cardinality", "Settability",
				"IsValueRequired", "IsHidden", "RequiredClassId", "ChoiceList", "MaximumLengthString" })
			if (definition(d.scope, d.className, n) != null) d.set(n, copy(t.value(n)));
		d.set("Name", t.value("SymbolicName"));
		d.set("PrimaryId", t.id());
		d.set("PropertyTemplate", reference(t.className, t.scope, t.id()).self);
		d.set("IsSystemOwned", false);
		if (type == TypeID.OBJECT_AS_INT) d.set("DeletionAction", DeletionAction.NONE);
		return d.self;
	}

	static void installAddOn(EngineObjectImpl os, AddOn addOn) {
		EngineObjectImpl r = create("AddOnInstallationRecord", os.scope, null);
		r.set("AddOn", copy(addOn));
		r.set("AddOnName", handler(addOn).value("Name"));
		r.set("Installer", UserContext.getCurrentUser());
		r.set("InstallationDate", new Date());
		((List) os.value("AddOnInstallationRecords")).add(r.self);
	}

	static List<Id> installedAddOns(EngineObjectImpl os) {
		List<Id> l = new ArrayList<>();
		for (Object r : (List) os.value("AddOnInstallationRecords"))
			l.add(idOf(handler(r).value("AddOn")));
		return l;
	}

	/** The add-ons an add-on needs, directly or through others, that the object store does not have yet. */
	static ListImpl prerequisites(EngineObjectImpl os, Id addOnId) {
		List<Id> installed = installedAddOns(os), l = new ArrayList<>(), todo = new ArrayList<>(List.of(addOnId));
		while (!todo.isEmpty()) {
			Object p = handler(reference(domainId, "AddOn", todo.remove(0).toString())).value("Prerequisites");
			if (p != null) for (Object id : (List) p)
				if (!installed.contains(id) && !l.contains(id)) {
					l.add((Id) id);
					todo.add((Id) id);
				}
		}
		return new SubListImpl(l);
	}

	// ---- content

	public static byte[] bytes(InputStream in) {
		try (InputStream i = in) {
			return i.readAllBytes();
		} catch (IOException e) {
			throw new EngineRuntimeException(e, ExceptionCode.E_UNEXPECTED, null);
		}
	}

	static InputStream stream(Object bytes) {
		return new ByteArrayInputStream(bytes == null ? new byte[0] : (byte[]) bytes);
	}
}
