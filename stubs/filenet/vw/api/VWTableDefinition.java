// Stand-in for the process engine API's table definition: the exposed fields and indexes of a queue, roster or event log.
package filenet.vw.api;

import com.ibm.json.java.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds a table's exposed fields and indexes in two lists. Each "name:type" system string becomes
 * a mandatory field, and an index on F_WobNum is added, before any JSON fields and indexes. Field
 * deletion refuses mandatory fields and fields that an index names. validate does not throw: it
 * appends invalid or repeated field names, and index fields that match no field, to the caller's
 * error list.
 */
public class VWTableDefinition extends VWNamed {
	final List<VWExposedFieldDefinition> fields = new ArrayList<VWExposedFieldDefinition>();
	final List<VWIndexDefinition> indexes = new ArrayList<VWIndexDefinition>();

	/** A table with its mandatory system fields and the system index on F_WobNum. */
	VWTableDefinition(String name, String[] system) {
		super(name);
		for (String s : system)
			fields.add(new VWExposedFieldDefinition(s.split(":")[0], Integer.parseInt(s.split(":")[1]), 0, true));
		indexes.add(new VWIndexDefinition("F_WobNum", new String[] { "F_WobNum" }, true));
	}

	VWTableDefinition(JSONObject c, String[] system) {
		this(Region.str(c, "name"), system);
		description = Region.str(c, "description");
		attributeInfo = Region.attributes(Region.obj(c, "modelAttributes"));
		for (JSONObject f : Region.list(c, "fields"))
			createFieldDefinition(Region.str(f, "name"), Region.num(f, "type"), Region.num(f, "length"));
		for (JSONObject i : Region.list(c, "indexes"))
			createIndexDefinition(Region.str(i, "name"), Region.strings(i, "fields"));
	}

	static VWExposedFieldDefinition[] optional(String[] system) {
		VWExposedFieldDefinition[] r = new VWExposedFieldDefinition[system.length];
		for (int i = 0; i < r.length; i++)
			r[i] = new VWExposedFieldDefinition(system[i].split(":")[0], Integer.parseInt(system[i].split(":")[1]), 0, false);
		return r;
	}

	public VWExposedFieldDefinition[] getFields() { return fields.toArray(new VWExposedFieldDefinition[0]); }
	public VWExposedFieldDefinition getField(String name) { return Region.find(fields, name); }
	public VWIndexDefinition[] getIndexes() { return indexes.toArray(new VWIndexDefinition[0]); }
	VWIndexDefinition getIndex(String name) { return Region.find(indexes, name); }
	public void deleteIndexDefinition(String name) { Region.remove(indexes, name); }

	public VWExposedFieldDefinition createFieldDefinition(String name, int type, int length) {
		VWExposedFieldDefinition f = new VWExposedFieldDefinition(name, type, length, false);
		fields.add(f);
		return f;
	}

	public VWIndexDefinition createIndexDefinition(String name, String[] fieldNames) {
		VWIndexDefinition i = new VWIndexDefinition(name, fieldNames, false);
		indexes.add(i);
		return i;
	}

	/** Mandatory system fields stay; a field that an index uses stays until the index goes. */
	public void deleteFieldDefinition(String name) {
		VWExposedFieldDefinition f = getField(name);
		if (f != null && f.isMandatorySystemField())
			throw new VWException("vw.api.VWTableDefCantDeleteSystemField", "Field " + name + " is a mandatory system field");
		for (VWIndexDefinition i : indexes)
			if (Arrays.asList(i.getFieldNames()).contains(name))
				throw new VWException("vw.api.VWTableDefFieldInUse", "Field " + name + " is used by index " + i.getName());
		Region.remove(fields, name);
	}

	/** Adds what a commit refuses: names that break the name rule or are used twice, indexes on missing fields. */
	void validate(String kind, List<String> errors) {
		Set<String> seen = new HashSet<String>();
		for (VWExposedFieldDefinition f : fields)
			if (!VWFieldType.isValidName(f.getName()) || !seen.add(f.getName()))
				errors.add(kind + " " + name + ": field name is not valid or is used twice: " + f.getName());
		for (VWIndexDefinition i : indexes)
			for (String n : i.getFieldNames())
				if (getField(n) == null) errors.add(kind + " " + name + ": index " + i.getName() + " names no field " + n);
	}
}
