/*
 * Checks the getFnConstants request, whose fields are written with unquoted keys and single
 * quotes. A short name such as ReservationType is looked up under com.fentanix.api.constants, and
 * its int codes come back both as NAME_AS_INT fields and in an _internalMap keyed by the code as
 * text. A class named in full gives its plain fields, and an unknown name gives error JSON naming
 * the class it tried.
 */
package com.fentanix.acce.mediator;

import static org.junit.Assert.assertEquals;

import com.fentanix.acce.HostClient;
import com.ibm.json.java.JSONObject;

import org.junit.Before;
import org.junit.Test;

public class P8ConstantsMediatorTest {
	private HostClient host;

	@Before
	public void signIn() throws Exception {
		host = new HostClient();
		host.signIn("alice");
	}

	@Test
	public void mapsTheIntCodesOfAConstantsClassToTheirNames() throws Exception {
		JSONObject reply = host.call("getFnConstants", "{constant_name:'ReservationType'}");
		// EXCLUSIVE has code 1, so its map key is the string "1" while the field holds the number.
		assertEquals(1L, reply.get("EXCLUSIVE_AS_INT"));
		assertEquals("EXCLUSIVE", ((JSONObject) reply.get("_internalMap")).get("1"));
	}

	@Test
	public void givesThePlainFieldsOfAClassNamedInFull() throws Exception {
		JSONObject reply = host.call("getFnConstants", "{constant_name:'com.fentanix.api.constants.GuidConstants'}");
		JSONObject customObjectClass = host.call("fetchInstance", "{SourceSpecification:{classId:'ClassDefinition',objectId:'CustomObject'}}");
		assertEquals(customObjectClass.get("objectId"), reply.get("Class_CustomObject"));
	}

	@Test
	public void answersAnUnknownClassWithTheErrorJson() throws Exception {
		JSONObject reply = host.call("getFnConstants", "{constant_name:'NoSuchThing'}");
		assertEquals(Boolean.TRUE, reply.get("hasError"));
		assertEquals("com.fentanix.api.constants.NoSuchThing", reply.get("errorData"));
	}
}
