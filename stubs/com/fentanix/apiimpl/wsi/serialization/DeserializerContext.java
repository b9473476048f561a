// Stand-in for the content engine client API: the state of one deserialization, the document its
// TokenReaderJson has read; it reads engine objects in the format described in TokenWriterJson.
package com.fentanix.apiimpl.wsi.serialization;

import com.fentanix.api.constants.Cardinality;
import com.fentanix.api.constants.TypeID;
import com.fentanix.api.core.Connection;
import com.fentanix.apiimpl.constants.EnumConstant;
import com.fentanix.apiimpl.core.Engine;
import com.fentanix.apiimpl.core.EngineObjectImpl;
import com.fentanix.apiimpl.core.ObjectReferenceBase;
import com.fentanix.apiimpl.core.SubListImpl;
import com.fentanix.apiimpl.property.PropertiesImpl;
import com.fentanix.apiimpl.property.PropertyImpl;
import com.fentanix.apiimpl.property.UnevaluatedPropertyValue;
import com.ibm.json.java.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DeserializerContext {
	private TokenReaderJson reader;

	public DeserializerContext(Connection connection, boolean mtom, String namespace, Object attachments) {
	}

	public void setTokenReader(TokenReaderJson reader) {
		this.reader = reader;
	}

	public void nextToken() throws IOException {
		reader.next();
	}

	/** The engine object the document describes. */
	public Object readDocument() {
		return readObject(reader.document());
	}

	/** The engine object a JSON object describes: a reference to a stored object, or an object with the given properties (dirty where marked). */
	Object readObject(JSONObject j) {
		EngineObjectImpl o = Engine.restored((String) j.get("classId"), (String) j.get("objectStore"), (String) j.get("objectId"),
				(Number) j.get("updateSequenceNumber"), j.containsKey("properties"));
		if (!j.containsKey("properties")) return Engine.self(o);
		for (Map.Entry e : (Iterable<Map.Entry>) ((JSONObject) j.get("properties")).entrySet()) {
			String name = (String) e.getKey();
			JSONObject p = (JSONObject) e.getValue();
			TypeID t = EnumConstant.fromName(TypeID.class, (String) p.get("type"));
			Cardinality c = EnumConstant.fromName(Cardinality.class, (String) p.get("cardinality"));
			Object v = new UnevaluatedPropertyValue((ObjectReferenceBase) o.getObjectReference(), name);
			if (!p.containsKey("deferred") && c != Cardinality.ENUM)
				v = c == Cardinality.LIST && p.get("value") != null ? list(t, (List) p.get("value")) : value(t, p.get("value"));
			PropertyImpl pi = PropertyImpl.make(name, t, c, v);
			pi.setDirty(Boolean.TRUE.equals(p.get("dirty")));
			((PropertiesImpl) o.getProperties()).put(pi);
		}
		return Engine.self(o);
	}

	private Object list(TypeID t, List values) {
		List l = new ArrayList();
		for (Object v : values)
			l.add(value(t, v));
		return new SubListImpl(l);
	}

	private Object value(TypeID t, Object v) {
		return v != null && t == TypeID.OBJECT ? readObject((JSONObject) v) : Util.fromJson(t, v);
	}
}
