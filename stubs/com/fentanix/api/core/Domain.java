// Stand-in for the content engine client API: Domain.
package com.fentanix.api.core;

import com.fentanix.api.collection.AccessPermissionList;
import com.fentanix.api.collection.AddOnSet;
import com.fentanix.api.collection.CmDatabaseConnectionSet;
import com.fentanix.api.collection.CmTextSearchServerSet;
import com.fentanix.api.collection.ContentCacheAreaSet;
import com.fentanix.api.collection.DITARenditionEngineConnectionSet;
import com.fentanix.api.collection.DirectoryConfigurationList;
import com.fentanix.api.collection.ObjectStoreSet;
import com.fentanix.api.collection.PEConnectionPointSet;
import com.fentanix.api.collection.RenditionEngineConnectionSet;
import com.fentanix.api.collection.SiteSet;

public interface Domain extends IndependentlyPersistableObject, InstantiatingScope {
	AddOnSet get_AddOns();
	ContentCacheAreaSet get_ContentCacheAreas();
	DITARenditionEngineConnectionSet get_DITARenditionEngineConnections();
	CmDatabaseConnectionSet get_DatabaseConnections();
	DirectoryConfigurationList get_DirectoryConfigurations();
	ObjectStoreSet get_ObjectStores();
	AccessPermissionList get_Permissions();
	RenditionEngineConnectionSet get_RenditionEngineConnections();
	SiteSet get_Sites();
	CmTextSearchServerSet get_TextSearchServers();
	PEConnectionPointSet get_PEConnectionPoints();
}
