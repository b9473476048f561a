// Stand-in for the content engine client API: the one list class behind every list type (dependent
// objects, ids, binaries, ...). A saved object writes back each list property it holds.
package com.fentanix.apiimpl.core;

import com.fentanix.api.collection.AccessPermissionList;
import com.fentanix.api.collection.BinaryList;
import com.fentanix.api.collection.ChoiceList;
import com.fentanix.api.collection.CmIndexDefinitionList;
import com.fentanix.api.collection.CmRoleMemberList;
import com.fentanix.api.collection.ColumnDefinitionList;
import com.fentanix.api.collection.ContentElementList;
import com.fentanix.api.collection.DirectoryConfigurationList;
import com.fentanix.api.collection.IdList;
import com.fentanix.api.collection.LocalizedStringList;
import com.fentanix.api.collection.PropertyDefinitionList;
import com.fentanix.apiimpl.constants.ListMode;

import java.util.ArrayList;
import java.util.Collection;

public class ListImpl extends ArrayList implements AccessPermissionList, BinaryList, ChoiceList, CmIndexDefinitionList,
		CmRoleMemberList, ColumnDefinitionList, ContentElementList, DirectoryConfigurationList, IdList, LocalizedStringList,
		PropertyDefinitionList {
	private ListMode listMode;

	ListImpl(Collection items) {
		super(items);
	}

	public void setListMode(ListMode listMode) {
		this.listMode = listMode;
	}
}
