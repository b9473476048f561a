// Stand-in for the process engine toolkit's locale list: the JVM's locales with a language, sorted by name.
package filenet.vw.toolkit.utils.uicontrols.language;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

public class VWSortedLocaleList {
	public static Locale[] getAvailableLocales() {
		return Arrays.stream(Locale.getAvailableLocales()).filter(l -> l.getLanguage().length() > 0)
				.sorted(Comparator.comparing(Locale::toString)).toArray(Locale[]::new);
	}
}
