// Stand-in for the content engine client API: a serializer writes one value into the JSON object
// that its SerializerContext has open.
package com.fentanix.apiimpl.wsi.serialization;

public interface Serializer {
	void serialize(Object value, SerializerContext context);
}
