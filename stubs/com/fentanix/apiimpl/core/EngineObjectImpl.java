// Stand-in for the content engine client API's objects: one property bag behind every engine
// object. The API types the code only calls are interfaces served by a java.lang.reflect.Proxy with
// this class as handler: get_X() and set_X(v) read and write property X, any other call goes to the
// public method of this class with the same signature. The engine's work is done in Engine.
package com.fentanix.apiimpl.core;

import com.fentanix.api.action.PendingAction;
import com.fentanix.api.admin.AddOn;
import com.fentanix.api.admin.ClassDefinition;
import com.fentanix.api.admin.PropertyDefinition;
import com.fentanix.api.collection.IdList;
import com.fentanix.api.constants.RefreshMode;
import com.fentanix.api.core.IndependentObject;
import com.fentanix.api.core.ObjectReference;
import com.fentanix.api.core.ObjectStore;
import com.fentanix.api.property.Properties;
import com.fentanix.api.property.PropertyFilter;
import com.fentanix.api.util.Id;
import com.fentanix.apiimpl.constants.EnumConstant;
import com.fentanix.apiimpl.property.PropertiesImpl;
import com.fentanix.apiimpl.property.PropertyImpl;

import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EngineObjectImpl implements InvocationHandler {
	String className;
	final Id scope;
	final PropertiesImpl props = new PropertiesImpl(this);
	final List<PendingAction> pending = new ArrayList<>();
	Integer usn;
	/** stored: the object's id names a stored object, whose properties are read from the store when first asked for; loaded: they have been. */
	boolean stored, loaded;
	Object self = this;

	EngineObjectImpl(String className, Id scope) {
		this.className = className;
		this.scope = scope;
	}

	public Object invoke(Object proxy, Method m, Object[] a) throws Throwable {
		String n = m.getName();
		if (n.startsWith("get_") && a == null) return Engine.convert(value(n.substring(4)), m.getReturnType());
		if (n.startsWith("set_") && a != null && a.length == 1) {
			set(n.substring(4), a[0]);
			return null;
		}
		if (n.equals("equals")) return proxy == a[0];
		if (n.equals("hashCode")) return System.identityHashCode(proxy);
		try {
			return getClass().getMethod(n, m.getParameterTypes()).invoke(this, a);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	Id id() {
		PropertyImpl p = (PropertyImpl) props.get("Id");
		return p == null ? null : (Id) p.getObjectValue();
	}

	/** The value of a property, read from the store when the object has not read it yet (a reference reads all its properties). */
	public Object value(String name) {
		if (!props.isPropertyPresent(name) && stored) Engine.fill(this, loaded ? name : null);
		PropertyImpl p = (PropertyImpl) props.get(name);
		return p == null ? null : p.getObjectValue();
	}

	/** Sets a property and marks it dirty; constants are kept as their int value, streams as their bytes. */
	public void set(String name, Object value) {
		if (value instanceof EnumConstant) value = ((EnumConstant) value).getValue();
		if (value instanceof InputStream) value = Engine.bytes((InputStream) value);
		PropertyImpl p = Engine.property(this, name, value);
		p.setDirty(true);
		props.put(p);
	}

	public Properties getProperties() {
		return props;
	}

	public String getClassName() {
		return className;
	}

	public ObjectReference getObjectReference() {
		return new ObjectReferenceBase(className, String.valueOf(id()), Engine.storeIdentity(scope));
	}

	public ObjectStore getObjectStore() {
		return Engine.objectStore(scope);
	}

	public Integer getUpdateSequenceNumber() {
		if (usn == null && stored) Engine.fill(this, null);
		return usn;
	}

	public void addPendingAction(PendingAction action) {
		pending.add(action);
	}

	public PendingAction[] getPendingActions() {
		return pending.toArray(new PendingAction[0]);
	}

	public void save(RefreshMode mode) {
		Engine.save(this, mode == RefreshMode.REFRESH);
	}

	public void refresh() {
		PropertyImpl id = (PropertyImpl) props.get("Id");
		props.clear();
		props.put(id);
		loaded = false;
		Engine.fill(this, null);
	}

	public void fetchProperty(String name, PropertyFilter filter) {
		props.removeFromCache(name);
		value(name);
	}

	public IndependentObject fetchObject(String classId, String objectId, PropertyFilter filter) {
		return (IndependentObject) Engine.fetch(Engine.inner(this), classId, objectId, filter);
	}

	public IndependentObject fetchObject(String classId, Id objectId, PropertyFilter filter) {
		return fetchObject(classId, objectId.toString(), filter);
	}

	public IndependentObject getObject(String classId, String objectId) {
		return (IndependentObject) Engine.reference(Engine.inner(this), classId, objectId);
	}

	public IndependentObject getObject(String classId, Id objectId) {
		return getObject(classId, objectId.toString());
	}

	public ClassDefinition createSubclass() {
		return createSubclass(Id.createId());
	}

	public ClassDefinition createSubclass(Id id) {
		return (ClassDefinition) Engine.createSubclass(this, id);
	}

	public PropertyDefinition createClassProperty() {
		return (PropertyDefinition) Engine.createClassProperty(this);
	}

	public void installAddOn(AddOn addOn) {
		Engine.installAddOn(this, addOn);
	}

	public boolean isAddOnInstalled(Id addOnId) {
		return Engine.installedAddOns(this).contains(addOnId);
	}

	public IdList determinePrerequisiteAddOnIds(Id addOnId) {
		return Engine.prerequisites(this, addOnId);
	}

	public void recover() {
		pending.add(new Engine.Recover());
	}

	public InputStream accessContentStream() {
		return Engine.stream(value("Content"));
	}

	public InputStream accessContentStream(int index) {
		return Engine.stream(Engine.handler(((List) value("ContentElements")).get(index)).value("Content"));
	}

	public void setCaptureSource(InputStream in) {
		byte[] b = Engine.bytes(in);
		set("Content", b);
		set("ContentSize", b.length);
	}

	public InputStream accessImportDataStream() {
		return Engine.stream(value("ImportData"));
	}

	public InputStream accessPreImportScriptStream() {
		return Engine.stream(value("PreImportScript"));
	}

	public InputStream accessPostImportScriptStream() {
		return Engine.stream(value("PostImportScript"));
	}

	public String toString() {
		return className + " " + id();
	}
}
