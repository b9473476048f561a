/*
 * Fetches a document under a newly created id to cause a not-found engine error, then checks the
 * JSON that ExceptionSerializer makes from it.
 */
package com.fentanix.acce.serialization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.fentanix.api.core.Factory;
import com.fentanix.api.core.ObjectStore;
import com.fentanix.api.exception.EngineRuntimeException;
import com.fentanix.api.util.Id;
import com.ibm.json.java.JSONObject;

import org.junit.Test;

public class ExceptionSerializerTest {

	@Test
	public void engineErrorGivesItsMessageAndErrorId() {
		ObjectStore os = (ObjectStore) Factory.Domain.fetchInstance(Factory.Connection.getConnection("test"), null, null).get_ObjectStores().iterator().next();
		try {
			Factory.Document.fetchInstance(os, Id.createId(), null);
			// fail marks the test failed if the fetch returns instead of throwing.
			fail();
		} catch (EngineRuntimeException e) {
			ExceptionSerializer se = new ExceptionSerializer();
			se.setThrowabe(e);
			// The JSON carries hasError true, the unchanged message and the engine's error code
			// name.
			JSONObject j = se.toJson(null, e);
			assertEquals(Boolean.TRUE, j.get("hasError"));
			assertEquals(e.getMessage(), j.get("errorData"));
			assertEquals("E_OBJECT_NOT_FOUND", j.get("errorCode"));
		}
	}
}
