// Stand-in for the content engine client API: PropertyBinaryList.
package com.fentanix.api.property;

public interface PropertyBinaryList extends Property {
}
