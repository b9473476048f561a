// Stand-in for the content engine client API: a search for users and groups of the directory by
// their short or display name.
package com.fentanix.apiimpl.query;

import com.fentanix.api.constants.PrincipalSearchAttribute;
import com.fentanix.api.constants.PrincipalSearchSortType;
import com.fentanix.api.constants.PrincipalSearchType;
import com.fentanix.api.core.EngineObject;
import com.fentanix.api.property.PropertyFilter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PrincipalSearch {
	private String realm, pattern;
	private boolean users, groups;
	private PrincipalSearchType type;
	private PrincipalSearchAttribute attribute;
	private PrincipalSearchSortType sortType;
	private PropertyFilter filter;

	public static PrincipalSearch getPrincipalSearchInstance() {
		return new PrincipalSearch();
	}

	public void setSearchRealm(String realm) {
		this.realm = realm;
	}

	public void setSearchPattern(String pattern) {
		this.pattern = pattern;
	}

	public void setIncludeUsers(boolean users) {
		this.users = users;
	}

	public void setIncludeGroups(boolean groups) {
		this.groups = groups;
	}

	public void setSearchType(PrincipalSearchType type) {
		this.type = type;
	}

	public void setSearchAttribute(PrincipalSearchAttribute attribute) {
		this.attribute = attribute;
	}

	public void setSearchSortType(PrincipalSearchSortType sortType) {
		this.sortType = sortType;
	}

	public void setPropertyFilter(PropertyFilter filter) {
		this.filter = filter;
	}

	public PropertyFilter getPropertyFilter() {
		return filter;
	}

	/** The principals (of the realm searched, when one is named) that match, in the order asked for. */
	public List<EngineObject> select(List<EngineObject> principals, String directoryRealm) {
		List<EngineObject> l = new ArrayList<>();
		if (realm != null && !realm.isEmpty() && !realm.equalsIgnoreCase(directoryRealm)) return l;
		String p = pattern == null ? "" : pattern.toLowerCase();
		for (EngineObject o : principals) {
			String v = name(o).toLowerCase();
			boolean kind = o.getClassName().equals("User") ? users : groups;
			boolean match = type == PrincipalSearchType.PREFIX_MATCH ? v.startsWith(p) : type == PrincipalSearchType.SUFFIX_MATCH ? v.endsWith(p)
					: type == PrincipalSearchType.CONTAINS ? v.contains(p) : type == PrincipalSearchType.EXACT ? v.equals(p)
							: v.matches(("\\Q" + p + "\\E").replace("*", "\\E.*\\Q"));
			if (kind && match) l.add(o);
		}
		if (sortType == PrincipalSearchSortType.ASCENDING) l.sort(Comparator.comparing(this::name, String.CASE_INSENSITIVE_ORDER));
		if (sortType == PrincipalSearchSortType.DESCENDING) l.sort(Comparator.comparing(this::name, String.CASE_INSENSITIVE_ORDER).reversed());
		return l;
	}

	private String name(EngineObject o) {
		return o.getProperties().getStringValue(attribute == PrincipalSearchAttribute.DISPLAY_NAME ? "DisplayName" : "ShortName");
	}

	public String toString() {
		return "PrincipalSearch realm=" + realm + " pattern=" + pattern + " type=" + type + " attribute=" + attribute + " users=" + users + " groups=" + groups
				+ " sort=" + sortType;
	}
}
