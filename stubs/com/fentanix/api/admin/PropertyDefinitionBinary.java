// Stand-in for the content engine client API: PropertyDefinitionBinary.
package com.fentanix.api.admin;

public interface PropertyDefinitionBinary extends PropertyDefinition {
	Integer get_MaximumLengthBinary();
	byte[] get_PropertyDefaultBinary();
	void set_PropertyDefaultBinary(byte[] value);
	void set_MaximumLengthBinary(Integer length);
}
