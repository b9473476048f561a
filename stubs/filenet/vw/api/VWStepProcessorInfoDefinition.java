// Stand-in for the process engine API's editable step processor of the system configuration.
package filenet.vw.api;

public class VWStepProcessorInfoDefinition extends VWStepProcessorInfo {
	VWStepProcessorInfoDefinition(String name) {
		super(name);
	}

	public void setProcessorType(int type) { processorType = type; }
	public void setApplicationType(int type) { applicationType = type; }
	public void setWidth(int width) { this.width = width; }
	public void setHeight(int height) { this.height = height; }
	public void setLocations(String[] locations) { this.locations = locations; }
}
