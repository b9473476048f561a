// Stand-in for the process engine API's model attributes: named values whose field type follows their Java type.
package filenet.vw.api;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class VWAttributeInfo implements Serializable {
	private final LinkedHashMap<String, Object> values = new LinkedHashMap<String, Object>();

	public String[] getAttributeNames() { return values.keySet().toArray(new String[0]); }
	public int getFieldType(String name) { return VWFieldType.getVWFieldType(values.get(name)); }
	public boolean isFieldArray(String name) { return values.get(name) instanceof Object[]; }
	public Object getFieldValue(String name) { return values.get(name); }
	public void setFieldValue(String name, Object value) { values.put(name, value); }
	public void deleteField(String name) { values.remove(name); }
}
