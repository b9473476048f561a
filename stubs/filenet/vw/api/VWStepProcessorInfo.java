// Stand-in for the process engine API's step processor: the application that opens work items of a kind of step.
package filenet.vw.api;

public class VWStepProcessorInfo extends VWNamed {
	int processorType, applicationType, width, height;
	String[] locations = {};

	VWStepProcessorInfo(String name) {
		super(name);
	}

	public int getId() { return objId; }
	public int getProcessorType() { return processorType; }
	public int getApplicationType() { return applicationType; }
	public int getWidth() { return width; }
	public int getHeight() { return height; }
	/** Where the application is, one location a kind of client. */
	public String[] getLocations() { return locations; }
}
