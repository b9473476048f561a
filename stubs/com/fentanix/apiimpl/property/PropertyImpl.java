// Stand-in for the content engine client API's property implementation: a named, typed value in
// an object's property bag, with its dirty flag. A value not yet fetched is held as an
// UnevaluatedPropertyValue and fetched on first read.
package com.fentanix.apiimpl.property;

import com.fentanix.api.collection.BinaryList;
import com.fentanix.api.collection.DependentObjectList;
import com.fentanix.api.constants.Cardinality;
import com.fentanix.api.constants.TypeID;
import com.fentanix.api.property.Property;
import com.fentanix.api.property.PropertyBinary;
import com.fentanix.api.property.PropertyBinaryList;
import com.fentanix.apiimpl.core.Engine;

import java.util.function.UnaryOperator;

public class PropertyImpl implements Property {
	private final String name;
	private final TypeID type;
	private final Cardinality cardinality;
	private Object value;
	private boolean dirty;

	PropertyImpl(String name, TypeID type, Cardinality cardinality, Object value) {
		this.name = name;
		this.type = type;
		this.cardinality = cardinality;
		this.value = value;
	}

	/** A property of the class that its type and cardinality call for. */
	public static PropertyImpl make(String name, TypeID type, Cardinality cardinality, Object value) {
		if (type == TypeID.OBJECT) {
			if (cardinality == Cardinality.LIST) return new PropertyEngineObjectListImpl(name, value);
			if (cardinality == Cardinality.ENUM) return new PropertyEngineObjectSetImpl(name, value);
			return new PropertyEngineObjectImpl(name, value);
		}
		if (type == TypeID.BINARY) {
			if (cardinality == Cardinality.LIST) return new BinaryListImpl(name, value);
			return new BinaryImpl(name, value);
		}
		return new PropertyImpl(name, type, cardinality, value);
	}

	public String getPropertyName() {
		return name;
	}

	public TypeID getType() {
		return type;
	}

	public Cardinality getCardinality() {
		return cardinality;
	}

	public boolean isEvaluated() {
		return !(value instanceof UnevaluatedPropertyValue);
	}

	public Object getObjectValue() {
		if (!isEvaluated()) value = Engine.evaluate((UnevaluatedPropertyValue) value);
		return value;
	}

	public byte[] getBinaryValue() {
		return (byte[]) getObjectValue();
	}

	public BinaryList getBinaryListValue() {
		return (BinaryList) getObjectValue();
	}

	public DependentObjectList getDependentObjectListValue() {
		return (DependentObjectList) getObjectValue();
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/** A copy, not dirty, whose value (when fetched) is passed through f. */
	public PropertyImpl copy(UnaryOperator<Object> f) {
		return make(name, type, cardinality, isEvaluated() ? f.apply(value) : value);
	}

	public String toString() {
		return name + "=" + value;
	}

	static class BinaryImpl extends PropertyImpl implements PropertyBinary {
		BinaryImpl(String name, Object value) {
			super(name, TypeID.BINARY, Cardinality.SINGLE, value);
		}
	}

	static class BinaryListImpl extends PropertyImpl implements PropertyBinaryList {
		BinaryListImpl(String name, Object value) {
			super(name, TypeID.BINARY, Cardinality.LIST, value);
		}
	}
}
