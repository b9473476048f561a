// Stand-in for the content engine client API: PropertyDependentObjectList.
package com.fentanix.api.property;

public interface PropertyDependentObjectList extends Property {
}
