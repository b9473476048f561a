// Stand-in for the process engine API's XLIFF definition: a locale's translations of the region's names and descriptions.
package filenet.vw.api;

import java.io.Serializable;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class VWXLIFFDefinition implements Serializable {
	transient VWXLIFFList list;
	private final String locale;
	final TreeMap<String, String> units = new TreeMap<String, String>();

	VWXLIFFDefinition(String locale) {
		this.locale = locale;
	}

	public String getLocaleName() { return locale; }
	public Locale getLocale() { return Region.locale(locale); }

	/** The texts to translate: the names and descriptions of the region's definitions, by id. */
	private Map<String, String> sources() {
		Map<String, String> m = new TreeMap<String, String>();
		VWSystemConfiguration c = list.region.config;
		VWNamed[][] kinds = { c.getQueueDefinitions(), c.getRosterDefinitions(), c.getLogDefinitions(), c.getApplicationSpaceDefinitions() };
		String[] prefix = { "queue", "roster", "log", "appspace" };
		for (int i = 0; i < kinds.length; i++)
			for (VWNamed d : kinds[i]) {
				m.put(prefix[i] + "/" + d.getName() + "/name", d.getName());
				if (d.getDescription() != null) m.put(prefix[i] + "/" + d.getName() + "/description", d.getDescription());
			}
		return m;
	}

	/** Adds an empty translation for each text of the region that has none yet. */
	public void refetch() {
		for (String id : sources().keySet())
			if (!units.containsKey(id)) units.put(id, "");
	}

	/** The definition as an XLIFF file, with the source locale's translations (or the region's texts) as sources. */
	public String toString(Locale source) {
		Map<String, String> src = sources();
		VWXLIFFDefinition s = list.getXliffDefinition(source, true);
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<xliff version=\"1.2\">\n<file original=\"region")
				.append(list.region.number).append("\" source-language=\"").append(source).append("\" target-language=\"").append(locale)
				.append("\" datatype=\"plaintext\">\n<body>\n");
		for (Map.Entry<String, String> u : units.entrySet()) {
			String text = s != null && s.units.get(u.getKey()) != null && s.units.get(u.getKey()).length() > 0 ? s.units.get(u.getKey()) : src.get(u.getKey());
			b.append("<trans-unit id=\"").append(escape(u.getKey())).append("\"><source>").append(escape(text)).append("</source><target>")
					.append(escape(u.getValue())).append("</target></trans-unit>\n");
		}
		return b.append("</body>\n</file>\n</xliff>\n").toString();
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String unescape(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
	}
}
