// Stand-in for the process engine API's settings of one server instance (or of the default for all).
package filenet.vw.api;

import com.ibm.json.java.JSONObject;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class VWServerInstanceSettings implements Serializable {
	private final String name;
	private final boolean isDefault;
	private final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

	VWServerInstanceSettings(JSONObject c) {
		name = Region.str(c, "name");
		isDefault = Region.bool(c, "default");
		JSONObject s = Region.obj(c, "settings");
		for (Object k : s.keySet())
			values.put((String) k, (String) s.get(k));
	}

	public String getInstanceName() { return name; }
	public boolean isDefault() { return isDefault; }
	/** The names of the settings that hold a value. */
	public String[] getSettingNames(boolean unused) { return values.keySet().toArray(new String[0]); }
	public Object getValue(String name) { return values.get(name); }

	/** A null value drops the setting. */
	public void setValue(String name, String value) {
		if (value == null) values.remove(name);
		else values.put(name, value);
	}
}
