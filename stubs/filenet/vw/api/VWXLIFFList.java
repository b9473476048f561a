// Stand-in for the process engine API's translations of a region: one XLIFF definition a locale, in a fetched copy.
package filenet.vw.api;

import com.ibm.json.java.JSONObject;

import java.io.BufferedReader;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Locale;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class VWXLIFFList implements Serializable {
	private static final Pattern UNIT = Pattern.compile("<trans-unit id=\"([^\"]*)\".*?<target>(.*?)</target>", Pattern.DOTALL);
	transient Region region;
	private final TreeMap<String, VWXLIFFDefinition> defs = new TreeMap<String, VWXLIFFDefinition>();

	VWXLIFFList(JSONObject translations) {
		for (Object k : translations.keySet()) {
			VWXLIFFDefinition d = new VWXLIFFDefinition((String) k);
			JSONObject units = (JSONObject) translations.get(k);
			for (Object u : units.keySet())
				d.units.put((String) u, (String) units.get(u));
			defs.put((String) k, d);
		}
	}

	/** Keeps the definitions of the locales after (or from) start, count of them at most (all when count < 0). */
	void attach(Region region, Locale start, int count, boolean greaterThan) {
		this.region = region;
		for (String k : defs.keySet().toArray(new String[0]))
			if (start != null && (greaterThan ? k.compareTo(start.toString()) <= 0 : k.compareTo(start.toString()) < 0)) defs.remove(k);
		while (count >= 0 && defs.size() > count)
			defs.remove(defs.lastKey());
		for (VWXLIFFDefinition d : defs.values())
			d.list = this;
	}

	public String[] getXliffLocaleNames() { return defs.keySet().toArray(new String[0]); }
	public VWXLIFFDefinition[] getXliffDefinitions() { return defs.values().toArray(new VWXLIFFDefinition[0]); }
	public VWXLIFFDefinition getXliffDefinition(Locale locale, boolean unused) { return defs.get(locale.toString()); }
	public String getDefaultFileName(Locale locale, boolean unused) { return "region" + region.number + "_" + locale + ".xlf"; }

	public VWXLIFFDefinition createXliffDefinition(Locale locale) {
		VWXLIFFDefinition d = new VWXLIFFDefinition(locale.toString());
		d.list = this;
		defs.put(d.getLocaleName(), d);
		return d;
	}

	/** Stores the named definitions (all when null) of this list in the region. */
	public void commit(String[] localeNames) {
		synchronized (region) {
			for (VWXLIFFDefinition d : defs.values())
				if (localeNames == null || Arrays.asList(localeNames).contains(d.getLocaleName()))
					region.xliff.defs.put(d.getLocaleName(), Region.copy(d));
		}
	}

	/** Deletes the definitions in the region at once, adding a line to the log (when given) for each. */
	public void deleteXliffDefinitions(String[] localeNames, StringBuilder log) {
		synchronized (region) {
			for (String n : localeNames) {
				defs.remove(n);
				if (region.xliff.defs.remove(n) != null && log != null) log.append("Deleted ").append(n).append('\n');
			}
		}
	}

	/** Takes the targets of an XLIFF file into the definition of its target language. */
	public StringBuilder importFromXML(BufferedReader in, int unused) {
		String xml = in.lines().collect(Collectors.joining("\n"));
		Matcher lang = Pattern.compile("target-language=\"([^\"]+)\"").matcher(xml);
		if (!lang.find()) throw new VWException("vw.api.VWXLIFFNoTargetLanguage", "The file names no target language");
		VWXLIFFDefinition d = defs.containsKey(lang.group(1)) ? defs.get(lang.group(1)) : createXliffDefinition(Region.locale(lang.group(1)));
		StringBuilder log = new StringBuilder();
		Matcher m = UNIT.matcher(xml);
		while (m.find()) {
			d.units.put(VWXLIFFDefinition.unescape(m.group(1)), VWXLIFFDefinition.unescape(m.group(2)));
			log.append("Imported ").append(m.group(1)).append('\n');
		}
		return log;
	}
}
