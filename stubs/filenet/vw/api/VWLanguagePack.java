// Stand-in for the process engine API's language pack: a locale's formats and notification templates.
package filenet.vw.api;

import com.ibm.json.java.JSONObject;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VWLanguagePack implements Serializable {
	private final String locale;
	private String dateTimePattern, numberFormatPattern, characterSet;
	private final List<VWAppNotificationTemplateList> templates = new ArrayList<VWAppNotificationTemplateList>();

	VWLanguagePack(String locale) {
		this.locale = locale;
	}

	VWLanguagePack(JSONObject c) {
		this(Region.str(c, "locale"));
		dateTimePattern = Region.str(c, "dateTimePattern");
		numberFormatPattern = Region.str(c, "numberFormatPattern");
		characterSet = Region.str(c, "characterSet");
	}

	public String getLocaleName() { return locale; }
	public String getDateTimePattern() { return dateTimePattern; }
	public void setDateTimePattern(String pattern) { dateTimePattern = pattern; }
	public String getNumberFormatPattern() { return numberFormatPattern; }
	public void setNumberFormatPattern(String pattern) { numberFormatPattern = pattern; }
	public String getCharacterSetName() { return characterSet; }
	public void setCharacterSetName(String name) { characterSet = name; }
	public VWAppNotificationTemplateList[] getTemplateFiles() { return templates.toArray(new VWAppNotificationTemplateList[0]); }

	/** Reads the templates from a directory, when one is given: one folder an application, one file a template. */
	public void updateTemplateFiles(String dir) {
		if (dir == null) return;
		File[] apps = new File(dir).listFiles(File::isDirectory);
		if (apps == null) throw new VWException("vw.api.VWTemplateDirectoryNotFound", "No template directory " + dir);
		templates.clear();
		try {
			for (File app : apps) {
				HashMap<String, String> m = new HashMap<String, String>();
				for (File f : app.listFiles(File::isFile))
					m.put(f.getName(), new String(Files.readAllBytes(f.toPath()), characterSet == null ? "UTF-8" : characterSet));
				templates.add(new VWAppNotificationTemplateList(app.getName(), m));
			}
		} catch (Exception e) {
			throw new VWException("vw.api.VWTemplateUnreadable", e.toString());
		}
	}
}
