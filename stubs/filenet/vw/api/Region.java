// Stand-in helper for the process engine server: its in-memory isolated regions and the directory, started from /engine-content.json.
package filenet.vw.api;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.AccessController;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.security.auth.Subject;

final class Region {
	private static Map<Integer, Region> regions;
	private static JSONArray principals; // users, then groups; a principal's id is its position + 1
	private static String realm;
	private static int ids;
	private static final Pattern TOKEN = Pattern.compile("'(?:[^']|'')*'|:\\w+|<=|>=|<>|!=|=|<|>|[^\\s'=<>!]+");

	final int number;
	String name, connectionPoint;
	int databaseType;
	boolean locked;
	VWSystemAdministration admin;
	VWSystemConfiguration config;
	VWRegionAdministration regionAdmin;
	VWXLIFFList xliff;
	final List<VWWorkflowDefinition> workflows = new ArrayList<VWWorkflowDefinition>();
	final List<VWWorkObject> work = new ArrayList<VWWorkObject>();
	final Map<String, List<VWLogElement>> logs = new HashMap<String, List<VWLogElement>>();
	final Map<String, VWUserInfo> userInfos = new HashMap<String, VWUserInfo>();

	/** Builds a region from its part of the content: settings, configuration, workflows and work items. */
	Region(int number, JSONObject c) {
		this.number = number;
		name = str(c, "name");
		connectionPoint = str(c, "connectionPoint");
		databaseType = num(c, "databaseType");
		admin = new VWSystemAdministration(obj(c, "administration"));
		regionAdmin = new VWRegionAdministration(number, bool(c, "backup"), list(c, "tableSpaces"));
		config = new VWSystemConfiguration(obj(c, "configuration"));
		xliff = new VWXLIFFList(obj(c, "translations"));
		for (JSONObject w : list(c, "workflows"))
			transfer(new VWWorkflowDefinition(w));
		for (JSONObject w : list(c, "work"))
			launch(w);
	}

	// ---- the engine's regions and directory

	static synchronized Region get(int number) {
		load();
		Region r = regions.get(number);
		if (r == null) throw new VWException("vw.api.VWRegionNotFound", "Isolated region " + number + " does not exist");
		return r;
	}

	static synchronized void put(Region r) {
		load();
		if (regions.containsKey(r.number)) throw new VWException("vw.api.VWRegionExists", "Isolated region " + r.number + " exists");
		regions.put(r.number, r);
	}

	static synchronized void remove(int number) {
		regions.remove(number);
	}

	static synchronized int nextId() {
		return ++ids;
	}

	/**
	 * The content is read once from the classpath and then kept only in memory, whereas the real
	 * process engine keeps its isolated regions, work items and event logs in its database.
	 */
	private static synchronized void load() {
		if (regions != null) return;
		try {
			InputStream in = Region.class.getResourceAsStream("/engine-content.json");
			JSONObject c = JSONObject.parse(in);
			in.close();
			JSONObject dir = obj(c, "directory");
			realm = str(dir, "realm");
			principals = new JSONArray();
			principals.addAll(list(dir, "users"));
			principals.addAll(list(dir, "groups"));
			regions = new HashMap<Integer, Region>();
			JSONObject rs = obj(c, "regions");
			for (Object k : rs.keySet())
				regions.put(Integer.valueOf((String) k), new Region(Integer.parseInt((String) k), (JSONObject) rs.get(k)));
		} catch (Exception e) {
			regions = null;
			throw new VWException("vw.api.VWContentUnreadable", "Cannot read the engine content: " + e);
		}
	}

	static String realm() {
		load();
		return realm;
	}

	/** The id of a user or group, -1 for a name the directory does not hold. */
	static int id(String name) {
		load();
		for (int i = 0; i < principals.size(); i++)
			if (((JSONObject) principals.get(i)).get("name").equals(name)) return i + 1;
		return -1;
	}

	static String name(int id) {
		load();
		if (id < 1 || id > principals.size()) throw new VWException("vw.api.VWUnknownUserId", "No user or group has id " + id);
		return (String) ((JSONObject) principals.get(id - 1)).get("name");
	}

	static Object principalValue(String name, String key) {
		int id = id(name);
		return id < 0 ? null : ((JSONObject) principals.get(id - 1)).get(key);
	}

	/** True when the name is the user or a group that holds the user. */
	static boolean holds(String name, String user) {
		JSONArray members = (JSONArray) principalValue(name, "members");
		return user.equals(name) || members != null && members.contains(user);
	}

	/** True when the list is empty or holds the current user. */
	static boolean allowed(VWParticipant[] px) {
		if (px == null || px.length == 0) return true;
		for (VWParticipant p : px)
			if (holds(p.getParticipantName(), user())) return true;
		return false;
	}

	/** The signed-on user: the first principal of the caller's subject, else the administrator. */
	@SuppressWarnings("removal")
	static String user() {
		Subject s = Subject.getSubject(AccessController.getContext());
		if (s != null)
			for (Principal p : s.getPrincipals())
				return p.getName();
		// With no subject on the calling thread, this stub acts as the administrator, whereas the
		// real engine API works only through a logged-on session.
		return "p8admin";
	}

	static int userId(String name) {
		int id = id(name);
		if (id < 0) throw new VWException("vw.api.VWUnknownUser", "Unknown user or group: " + name);
		return id;
	}

	@SuppressWarnings("unchecked")
	static <T> T copy(T o) {
		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(b);
			out.writeObject(o);
			out.close();
			return (T) new ObjectInputStream(new ByteArrayInputStream(b.toByteArray())).readObject();
		} catch (Exception e) {
			throw new VWException("vw.api.VWCopyFailed", e.toString());
		}
	}

	static <T extends VWNamed> T find(List<T> list, String name) {
		for (T t : list)
			if (Objects.equals(t.getName(), name)) return t;
		return null;
	}

	static <T extends VWNamed> void remove(List<T> list, String name) {
		if (!list.remove(find(list, name))) throw new VWException("vw.api.VWNotFound", "Not found: " + name);
	}

	static String guid() {
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}

	// ---- content

	static JSONObject obj(JSONObject o, String key) {
		Object v = o == null ? null : o.get(key);
		return v == null ? new JSONObject() : (JSONObject) v;
	}

	@SuppressWarnings("unchecked")
	static List<JSONObject> list(JSONObject o, String key) {
		Object v = o == null ? null : o.get(key);
		return v == null ? new ArrayList<JSONObject>() : (List<JSONObject>) v;
	}

	static String str(JSONObject o, String key) {
		return (String) o.get(key);
	}

	static int num(JSONObject o, String key) {
		Object v = o.get(key);
		return v == null ? 0 : ((Number) v).intValue();
	}

	static boolean bool(JSONObject o, String key) {
		return Boolean.TRUE.equals(o.get(key));
	}

	static VWParticipant[] px(JSONObject o, String key) {
		String[] names = strings(o, key);
		VWParticipant[] r = new VWParticipant[names.length];
		for (int i = 0; i < r.length; i++)
			r[i] = new VWParticipant(names[i]);
		return r;
	}

	static VWAttributeInfo attributes(JSONObject o) {
		VWAttributeInfo a = new VWAttributeInfo();
		for (Object k : o.keySet())
			a.setFieldValue((String) k, value(o.get(k), 1));
		return a;
	}

	/** A locale from its program name, such as en_US. */
	static Locale locale(String name) {
		if (name == null) return null;
		String[] p = name.split("_");
		return new Locale(p[0], p.length > 1 ? p[1] : "");
	}

	static String[] strings(JSONObject o, String key) {
		List<JSONObject> l = list(o, key);
		return l.toArray(new String[l.size()]);
	}

	/** A JSON value as a field value: whole numbers become Integer, arrays typed arrays, names participants. */
	static Object value(Object v, int type) {
		if (v instanceof JSONArray) {
			JSONArray a = (JSONArray) v;
			Object[] r = type == 64 ? new VWParticipant[a.size()] : type == 1 ? new Integer[a.size()] : type == 8 ? new Double[a.size()] : new String[a.size()];
			for (int i = 0; i < r.length; i++)
				r[i] = value(a.get(i), type);
			return r;
		}
		if (v instanceof Long) return type == 8 ? (Object) Double.valueOf((Long) v) : (Object) Integer.valueOf(((Long) v).intValue());
		if (type == 64 && v != null) return new VWParticipant((String) v);
		if (type == 16 && v != null) return new Date(Long.parseLong(v.toString()));
		return v;
	}

	// ---- workflows and work

	synchronized String transfer(VWWorkflowDefinition wf) {
		List<String> classes = workClassNames();
		int classId = (classes.contains(wf.getName()) ? classes.indexOf(wf.getName()) : classes.size()) + 1, version = 1;
		for (VWWorkflowDefinition w : workflows)
			if (w.getName().equals(wf.getName())) version++;
		wf.workSpaceId = workflows.size() + 1;
		wf.workClassId = classId;
		wf.version = number + ":" + wf.workSpaceId + ":" + classId + ":" + version + ":" + name + ":" + connectionPoint + ":" + wf.getName();
		workflows.add(wf);
		return wf.version;
	}

	List<String> workClassNames() {
		List<String> names = new ArrayList<String>();
		for (VWWorkflowDefinition w : workflows)
			if (!names.contains(w.getName())) names.add(w.getName());
		return names;
	}

	VWWorkflowDefinition workflow(int workSpaceId) {
		return workflows.get(workSpaceId - 1);
	}

	/** Starts a work item of the latest version of a workflow at the step the content gives. */
	private void launch(JSONObject c) {
		VWWorkflowDefinition wf = null;
		for (VWWorkflowDefinition w : workflows)
			if (w.getName().equals(str(c, "workflow"))) wf = w;
		VWWorkObject w = new VWWorkObject(this, wf, c);
		work.add(w);
		log(w, 1);
	}

	VWWorkObject master(String wobNum) {
		for (VWWorkObject w : work)
			if (w.getWorkObjectNumber().equals(wobNum)) return w;
		throw new VWException("vw.api.VWWorkObjectNotFound", "Work object " + wobNum + " no longer exists");
	}

	/** Writes an event of the given type for a work item into its workflow's event log. */
	void log(VWWorkObject w, int eventType) {
		List<VWLogElement> l = logs.get(workflow(w.workSpaceId).log);
		if (l == null) logs.put(workflow(w.workSpaceId).log, l = new ArrayList<VWLogElement>());
		l.add(new VWLogElement(w, eventType, userId(user())));
	}

	// ---- queries

	/** The records within the index range that pass the filter, in index order. */
	static List<VWRecord> select(List<? extends VWRecord> records, VWTableDefinition def, String index, Object[] min, Object[] max, int flags, String filter, Object[] subst) {
		String[] keys = {};
		if (index != null) {
			VWIndexDefinition idx = def.getIndex(index);
			if (idx == null) throw new VWException("vw.api.VWIndexNotFound", "No index " + index + " on " + def.getName());
			keys = idx.getFieldNames();
		}
		final String[] k = keys;
		List<VWRecord> r = new ArrayList<VWRecord>();
		for (VWRecord rec : records) {
			int lo = min == null ? 1 : compare(rec, k, min), hi = max == null ? -1 : compare(rec, k, max);
			if ((lo > 0 || lo == 0 && (flags & 32) != 0) && (hi < 0 || hi == 0 && (flags & 64) != 0) && matches(rec, filter, subst))
				r.add(rec);
		}
		Collections.sort(r, (a, b) -> compare(a, k, values(b, k)));
		return r;
	}

	private static Object[] values(VWRecord r, String[] keys) {
		Object[] v = new Object[keys.length];
		for (int i = 0; i < keys.length; i++)
			v[i] = r.get(keys[i]);
		return v;
	}

	private static int compare(VWRecord r, String[] keys, Object[] bound) {
		for (int i = 0; i < bound.length && i < keys.length; i++) {
			int c = compare(r.get(keys[i]), bound[i]);
			if (c != 0) return c;
		}
		return 0;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static int compare(Object a, Object b) {
		if (a == null || b == null) return a == b ? 0 : a == null ? -1 : 1;
		if (a instanceof Number && b instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		if (a instanceof Comparable && a.getClass() == b.getClass()) return ((Comparable) a).compareTo(b);
		return a.toString().compareTo(b.toString());
	}

	/**
	 * A filter is comparisons "field op value" joined by "and" and "or" ("and" binds first). An op is
	 * =, <>, !=, <, >, <=, >= or like (% and _ as wildcards); a value is a quoted string, a number,
	 * true, false or :name, which takes the next substitution value.
	 */
	private static boolean matches(VWRecord r, String filter, Object[] subst) {
		// The real engine takes SQL conditions as filters, but this reader has no parentheses, no
		// "not" and no "is null", so a filter using them does not match here as it would on the
		// engine.
		if (filter == null || filter.trim().length() == 0) return true;
		List<String> t = new ArrayList<String>();
		Matcher m = TOKEN.matcher(filter);
		while (m.find())
			t.add(m.group());
		boolean any = false, all = true;
		int s = 0;
		for (int i = 0; i + 2 < t.size(); i += 4) {
			String v = t.get(i + 2), op = t.get(i + 1).toLowerCase();
			Object b = v.startsWith(":") ? subst[s++] : v.startsWith("'") ? v.substring(1, v.length() - 1).replace("''", "'")
					: v.matches("true|false") ? (Object) Boolean.valueOf(v) : v.matches("-?[0-9.]+") ? (Object) Double.valueOf(v) : v;
			Object a = r.get(t.get(i));
			int c = compare(a, b);
			all &= op.equals("like") ? a != null && a.toString().matches(b.toString().replace("%", ".*").replace("_", "."))
					: op.equals("=") ? c == 0 : op.equals("<") ? c < 0 : op.equals(">") ? c > 0 : op.equals("<=") ? c <= 0 : op.equals(">=") ? c >= 0 : c != 0;
			if (i + 3 >= t.size() || t.get(i + 3).equalsIgnoreCase("or")) {
				any |= all;
				all = true;
			}
		}
		return any;
	}
}
