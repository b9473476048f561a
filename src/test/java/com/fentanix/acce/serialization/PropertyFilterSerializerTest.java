/*
 * Builds a PropertyFilter from JSON with PropertyFilterSerializer and applies it to a folder
 * fetch. It also checks that null settings give a null filter.
 */
package com.fentanix.acce.serialization;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fentanix.api.core.Factory;
import com.fentanix.api.core.Folder;
import com.fentanix.api.core.ObjectStore;
import com.fentanix.api.property.Properties;
import com.fentanix.api.property.PropertyFilter;
import com.ibm.json.java.JSONObject;

import org.junit.Test;

public class PropertyFilterSerializerTest {

	@Test
	public void fetchKeepsTheIncludedPropertiesAndReadsTheirObjects() throws Exception {
		// The include entry names three properties separated by spaces, with recursion 1. PathName
		// is also excluded, and the fetch shows the exclusion winning. Properties not named, such
		// as DateCreated, are absent.
		JSONObject json = JSONObject.parse("{\"IncludeProperties\":[{\"propNameOrType\":\"FolderName Parent PathName\",\"maxRecursion\":\"1\"}],"
				+ "\"ExcludeProperties\":\"PathName\"}");
		PropertyFilter filter = new PropertyFilterSerializer(json).fromJson(null, json);
		ObjectStore os = (ObjectStore) Factory.Domain.fetchInstance(Factory.Connection.getConnection("test"), null, null).get_ObjectStores().iterator().next();
		Properties props = Factory.Folder.fetchInstance(os, "/Invoices", filter).getProperties();
		assertTrue(props.isPropertyPresent("FolderName"));
		assertFalse(props.isPropertyPresent("PathName"));
		assertFalse(props.isPropertyPresent("DateCreated"));
		// maxRecursion 1 makes Parent come back as a folder whose own FolderName was fetched.
		assertTrue(((Folder) props.getObjectValue("Parent")).getProperties().isPropertyPresent("FolderName"));
	}

	@Test
	public void noSettingsGiveTheDefaultFilter() {
		// Passing null JSON to fromJson yields null.
		assertNull(new PropertyFilterSerializer(new JSONObject()).fromJson(null, null));
	}
}
