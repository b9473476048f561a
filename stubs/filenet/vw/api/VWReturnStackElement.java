// Stand-in for the process engine API's return stack entry: the map and step a work item returns to.
package filenet.vw.api;

import com.ibm.json.java.JSONObject;

import java.io.Serializable;

public class VWReturnStackElement implements Serializable {
	private final String mapName, stepName, errorNumber, errorText;
	private final int mapId, stepId;

	VWReturnStackElement(JSONObject c) {
		mapName = Region.str(c, "map");
		mapId = Region.num(c, "mapId");
		stepName = Region.str(c, "step");
		stepId = Region.num(c, "stepId");
		errorNumber = Region.str(c, "errorNumber");
		errorText = Region.str(c, "errorText");
	}

	public String getMapName() { return mapName; }
	public int getMapId() { return mapId; }
	public String getStepName() { return stepName; }
	public int getStepId() { return stepId; }
	public String getErrorNumber() { return errorNumber; }
	public String getErrorMessageText() { return errorText; }
}
