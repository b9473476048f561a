/*
 * Converts an XLIFF list into a JSON object with two read-only entries: the locale names, and the
 * XLIFF definitions as an array of objects. Converting each definition is left to the context.
 * fromJson returns null, so the list cannot be rebuilt from JSON.
 */
package com.fentanix.acce.serialization.pe;

import com.fentanix.acce.serialization.SerializationContext;
import com.fentanix.acce.serialization.Serializer;
import com.ibm.json.java.JSONObject;

import filenet.vw.api.VWXLIFFDefinition;
import filenet.vw.api.VWXLIFFList;

public class VWXLIFFListSerializer implements Serializer
{
    public static final VWXLIFFListSerializer instance = new VWXLIFFListSerializer();

    /*
     * This method converts VWXLIFFList object to json object.
     */
    public Object toJson(SerializationContext context, Object object) {
        // The cast throws ClassCastException for any type other than VWXLIFFList.
        VWXLIFFList Xliff = (VWXLIFFList) object;
        JSONObject jXliffObj = new JSONObject();
        // 1. set ReadOnly property LocaleNames.
        PEPropertyWrapper prop = null;
        String[] localeNames = Xliff.getXliffLocaleNames();
        prop = new PEPropertyWrapper("LocaleNames", PEPropertyWrapper.TYPE_ARRAYOF_STRING, localeNames, jXliffObj);
        context.serialize(prop);

        // 2. set ReadOnly property XLIFFDefinitions.
        VWXLIFFDefinition[] xliffList = Xliff.getXliffDefinitions();
        // TYPE_ARRAYOF_OBJECT makes the context convert each definition through its own serializer
        // instead of writing it directly here.
        prop = new PEPropertyWrapper("XLIFFDefinitions", PEPropertyWrapper.TYPE_ARRAYOF_OBJECT, xliffList, jXliffObj);
        context.serialize(prop);

        return jXliffObj;
    }

    public Object fromJson(SerializationContext context, Object object) 
    {
        return null;
    }
}
