// Stand-in for the process engine API's attachment: a reference to a document in a library.
package filenet.vw.api;

import java.io.Serializable;

public class VWAttachment implements Serializable {
	private String name, description, id, version, libraryName;
	private int type, libraryType;

	public String getAttachmentName() { return name; }
	public void setAttachmentName(String name) { this.name = name; }
	public String getAttachmentDescription() { return description; }
	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getVersion() { return version; }
	public void setVersion(String version) { this.version = version; }
	public String getLibraryName() { return libraryName; }
	public void setLibraryName(String libraryName) { this.libraryName = libraryName; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public int getLibraryType() { return libraryType; }
	public void setLibraryType(int libraryType) { this.libraryType = libraryType; }

	/** The attachment as one string: library type, library, id, version, type and name. */
	public String toString() {
		return libraryType + "|" + libraryName + "|" + id + "|" + version + "|" + type + "|" + name;
	}
}
