// Stand-in helper: the name, description, model attributes and ids shared by the process engine's definitions.
package filenet.vw.api;

import java.io.Serializable;

abstract class VWNamed implements Serializable {
	String name;
	String description;
	VWAttributeInfo attributeInfo = new VWAttributeInfo();
	int objId = Region.nextId();
	int revision = 1;

	VWNamed(String name) {
		this.name = name;
	}

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public VWAttributeInfo getAttributeInfo() { return attributeInfo; }
	public void setAttributeInfo(VWAttributeInfo info) { attributeInfo = info; }
	public int getObjId() { return objId; }
	public int getRevision() { return revision; }
}
