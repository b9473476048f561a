// Stand-in for the process engine API's operation of a (component) queue: a named call with parameters.
package filenet.vw.api;

import com.ibm.json.java.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class VWOperationDefinition extends VWNamed {
	private final List<VWParameterDefinition> parameters = new ArrayList<VWParameterDefinition>();

	VWOperationDefinition(String name) {
		super(name);
	}

	VWOperationDefinition(JSONObject c) {
		this(Region.str(c, "name"));
		description = Region.str(c, "description");
		for (JSONObject p : Region.list(c, "parameters"))
			createParameter(Region.str(p, "name"), Region.num(p, "mode"), Region.num(p, "type"), Region.bool(p, "array"));
	}

	public VWParameterDefinition[] getParameterDefinitions() { return parameters.toArray(new VWParameterDefinition[0]); }
	public void deleteParameter(String name) { Region.remove(parameters, name); }

	public VWParameterDefinition createParameter(String name, int mode, int type, boolean isArray) {
		VWParameterDefinition p = new VWParameterDefinition(name);
		p.setMode(mode);
		p.setDataType(type);
		p.setIsArray(isArray);
		return createParameter(p);
	}

	/** Adds the parameter, in place of one of the same name. */
	public VWParameterDefinition createParameter(VWParameterDefinition p) {
		VWParameterDefinition old = Region.find(parameters, p.getName());
		if (old != null) parameters.set(parameters.indexOf(old), p);
		else parameters.add(p);
		return p;
	}
}
