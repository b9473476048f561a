// Stand-in for the process engine API's data field of a workflow.
package filenet.vw.api;

import com.ibm.json.java.JSONObject;

public class VWFieldDefinition extends VWNamed {
	private final int type, mergeType;
	private final boolean array, canAssign;
	private final String schemaName, schemaElement, requiredClass;
	private final Object value;

	VWFieldDefinition(JSONObject c) {
		super(Region.str(c, "name"));
		description = Region.str(c, "description");
		type = Region.num(c, "type");
		array = Region.bool(c, "array");
		canAssign = !Boolean.FALSE.equals(c.get("canAssign"));
		mergeType = Region.num(c, "mergeType");
		schemaName = Region.str(c, "schemaName");
		schemaElement = Region.str(c, "schemaElement");
		requiredClass = Region.str(c, "requiredClass");
		value = Region.value(c.get("value"), type);
	}

	public int getFieldType() { return type; }
	public boolean isArray() { return array; }
	public boolean getCanAssign() { return canAssign; }
	public int getMergeType() { return mergeType; }
	public String getXMLSchemaName() { return schemaName; }
	public String getXMLSchemaElement() { return schemaElement; }
	public String getRequiredClass() { return requiredClass; }
	/** The initial value. */
	public Object getValue() { return value; }
}
