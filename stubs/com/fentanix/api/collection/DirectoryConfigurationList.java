// Stand-in for the content engine client API: DirectoryConfigurationList.
package com.fentanix.api.collection;

public interface DirectoryConfigurationList extends DependentObjectList {
}
