// Stand-in for the content engine client API: the state of one serialization, the JSON objects
// open in its TokenWriterJson's document; it writes engine objects, properties and rows in the
// format described in TokenWriterJson.
package com.fentanix.apiimpl.wsi.serialization;

import com.fentanix.api.constants.Cardinality;
import com.fentanix.api.constants.TypeID;
import com.fentanix.api.property.Properties;
import com.fentanix.apiimpl.collection.AbstractEngineSet;
import com.fentanix.apiimpl.core.Engine;
import com.fentanix.apiimpl.core.EngineObjectImpl;
import com.fentanix.apiimpl.property.PropertyImpl;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

public class SerializerContext {
	private final TokenWriterJson writer;
	private final Deque<JSONObject> open = new ArrayDeque<>();
	/** The objects being written, so that an object met again inside itself is written as a reference. */
	private final List<EngineObjectImpl> writing = new ArrayList<>();
	private boolean sort;

	public SerializerContext(boolean fragment, String namespace, TokenWriterJson writer, boolean validate) {
		this.writer = writer;
	}

	public void setShouldSortProperties(boolean sort) {
		this.sort = sort;
	}

	public Object getOptionalSchemaType(String name) {
		return name;
	}

	private JSONObject top() {
		return open.isEmpty() ? writer.root() : open.peek();
	}

	public void enterElement(String name, Object schemaType) {
		JSONObject j = new OrderedJSONObject();
		top().put(name, j);
		open.push(j);
	}

	public void leaveElement() {
		open.pop();
	}

	private JSONObject write(Serializer serializer, Object value) {
		open.push(new OrderedJSONObject());
		serializer.serialize(value, this);
		return open.pop();
	}

	public void serializeObject(String name, Serializer serializer, Object value) {
		top().put(name, write(serializer, value));
	}

	public void serializeObjectArray(String name, Serializer serializer, Object[] values) {
		JSONArray a = new JSONArray();
		for (Object v : values)
			a.add(write(serializer, v));
		top().put(name, a);
	}

	/** Writes an engine object into the open JSON object. */
	public void writeObject(Object o) {
		object(top(), Engine.handler(o));
	}

	/** Writes a property of an object (its name, type and value) into the open JSON object. */
	public void writeProperty(PropertyImpl p) {
		top().put("name", p.getPropertyName());
		entry(top(), p);
		Object v = p.isEvaluated() ? p.getObjectValue() : null;
		if (v instanceof AbstractEngineSet && ((AbstractEngineSet) v).getContinuation() != null) top().put("continueFrom", ((AbstractEngineSet) v).getContinuation());
	}

	/** Writes a search row into the open JSON object. */
	public void writeRow(Properties row) {
		top().put("properties", properties(row));
	}

	/** Writes the end of a set: the continuation of its next page, or the error that stopped it. */
	public void writeEnd(Object end) {
		if (end instanceof Throwable) top().put("error", ((Throwable) end).getMessage());
		else top().put("continueFrom", end);
	}

	private void object(JSONObject j, EngineObjectImpl o) {
		j.put("classId", o.getClassName());
		Properties ps = o.getProperties();
		if (ps.isPropertyPresent("Id")) j.put("objectId", ps.getObjectValue("Id").toString());
		String store = o.getObjectReference().getObjectStoreIdentity();
		if (store != null) j.put("objectStore", store);
		if (Engine.isReference(o) || writing.contains(o)) return;
		if (o.getUpdateSequenceNumber() != null) j.put("updateSequenceNumber", o.getUpdateSequenceNumber());
		writing.add(o);
		j.put("properties", properties(ps));
		writing.remove(o);
	}

	private JSONObject properties(Properties ps) {
		List<PropertyImpl> l = new ArrayList<>();
		for (Iterator it = ps.iterator(); it.hasNext();)
			l.add((PropertyImpl) it.next());
		if (sort) l.sort(Comparator.comparing(PropertyImpl::getPropertyName));
		JSONObject j = new OrderedJSONObject();
		for (PropertyImpl p : l)
			j.put(p.getPropertyName(), entry(new OrderedJSONObject(), p));
		return j;
	}

	private JSONObject entry(JSONObject e, PropertyImpl p) {
		e.put("type", p.getType().toString());
		e.put("cardinality", p.getCardinality().toString());
		if (!p.isEvaluated()) e.put("deferred", true);
		else if (p.getCardinality() == Cardinality.SINGLE || p.getObjectValue() == null) e.put("value", value(p.getType(), p.getObjectValue()));
		else {
			JSONArray a = new JSONArray();
			Object v = p.getObjectValue();
			for (Object x : Engine.elements(v))
				a.add(value(p.getType(), x));
			e.put("value", a);
		}
		if (p.isDirty()) e.put("dirty", true);
		return e;
	}

	private Object value(TypeID type, Object v) {
		if (v == null || type != TypeID.OBJECT) return Util.toJson(type, v);
		JSONObject j = new OrderedJSONObject();
		object(j, Engine.handler(v));
		return j;
	}
}
