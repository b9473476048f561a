// Stand-in for the content engine client API: TableDefinition.
package com.fentanix.api.admin;

import com.fentanix.api.collection.CmIndexDefinitionList;
import com.fentanix.api.collection.ColumnDefinitionList;
import com.fentanix.api.core.IndependentlyPersistableObject;

public interface TableDefinition extends IndependentlyPersistableObject {
	ColumnDefinitionList get_ColumnDefinitions();
	void set_ColumnDefinitions(ColumnDefinitionList columns);
	CmIndexDefinitionList get_IndexDefinitions();
}
