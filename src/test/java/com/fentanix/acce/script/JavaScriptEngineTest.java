/*
 * Runs a JavaScript function through JavaScriptEngine, passing a content object, an empty vector
 * as channel and the domain. It checks both the return value and the change the script saved.
 */
package com.fentanix.acce.script;

import static org.junit.Assert.assertEquals;

import com.fentanix.api.core.Domain;
import com.fentanix.api.core.Factory;
import com.fentanix.api.core.ObjectStore;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;
import org.mozilla.javascript.Context;

public class JavaScriptEngineTest {

	@Test
	public void scriptChangesAndSavesTheObjectItIsGiven() {
		Domain domain = Factory.Domain.fetchInstance(Factory.Connection.getConnection("test"), null, null);
		ObjectStore os = (ObjectStore) domain.get_ObjectStores().iterator().next();
		// The script sets Paid to false, saves with refresh by reaching the constant through
		// Rhino's Packages, and returns the domain name.
		String script = "function OnCustomProcess(ipo, channel, domain) {"
				+ " ipo.getProperties().putValue('Paid', false); ipo.save(Packages.com.fentanix.api.constants.RefreshMode.REFRESH); return domain.get_Name(); }";
		Object ret = new JavaScriptEngine().execute(script, "OnCustomProcess", Arrays.asList(os.fetchObject("Invoice", "Invoice 1002", null), new Vector(), domain));
		// Rhino's Context.toString turns the script's return value into a Java string.
		assertEquals("P8Domain", Context.toString(ret));
		assertEquals(Boolean.FALSE, os.fetchObject("Invoice", "Invoice 1002", null).getProperties().getObjectValue("Paid"));
	}
}
