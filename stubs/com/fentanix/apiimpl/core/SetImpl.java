// Stand-in for the content engine client API: the one set class behind every set type of
// independent objects.
package com.fentanix.apiimpl.core;

import com.fentanix.api.collection.AddOnSet;
import com.fentanix.api.collection.ClassDefinitionSet;
import com.fentanix.api.collection.ClassDescriptionSet;
import com.fentanix.api.collection.CmDatabaseConnectionSet;
import com.fentanix.api.collection.CmTextSearchServerSet;
import com.fentanix.api.collection.ContentCacheAreaSet;
import com.fentanix.api.collection.DITARenditionEngineConnectionSet;
import com.fentanix.api.collection.EventActionSet;
import com.fentanix.api.collection.IndependentObjectSet;
import com.fentanix.api.collection.IndexAreaSet;
import com.fentanix.api.collection.ObjectStoreSet;
import com.fentanix.api.collection.PEConnectionPointSet;
import com.fentanix.api.collection.RenditionEngineConnectionSet;
import com.fentanix.api.collection.ServerInstanceSet;
import com.fentanix.api.collection.SiteSet;
import com.fentanix.api.collection.StorageAreaSet;
import com.fentanix.api.collection.VersionableSet;
import com.fentanix.api.collection.VirtualServerSet;
import com.fentanix.api.collection.WorkflowDefinitionSet;
import com.fentanix.apiimpl.collection.AbstractEngineSet;

import java.util.List;

public class SetImpl extends AbstractEngineSet implements AddOnSet, ClassDefinitionSet, ClassDescriptionSet,
		CmDatabaseConnectionSet, CmTextSearchServerSet, ContentCacheAreaSet, DITARenditionEngineConnectionSet,
		EventActionSet, IndependentObjectSet, IndexAreaSet, ObjectStoreSet, PEConnectionPointSet,
		RenditionEngineConnectionSet, ServerInstanceSet, SiteSet, StorageAreaSet, VersionableSet, VirtualServerSet,
		WorkflowDefinitionSet {
	SetImpl(List items, String continuation) {
		super(items, continuation);
	}
}
