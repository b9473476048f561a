// Stand-in for the content engine client API: PropertyBinary.
package com.fentanix.api.property;

public interface PropertyBinary extends Property {
}
