// Stand-in for the process engine API's notification templates of one application: template name to text.
package filenet.vw.api;

import java.io.Serializable;
import java.util.HashMap;

public class VWAppNotificationTemplateList implements Serializable {
	private final String application;
	private final HashMap<String, String> templates;

	VWAppNotificationTemplateList(String application, HashMap<String, String> templates) {
		this.application = application;
		this.templates = templates;
	}

	public String getApplicationId() { return application; }
	public HashMap<String, String> getTemplateList() { return templates; }
}
