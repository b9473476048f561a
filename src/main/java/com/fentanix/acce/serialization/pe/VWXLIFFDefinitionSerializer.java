/*
 * Converts an XLIFF definition into an ordered JSON object holding its locale name and a display
 * name for that locale. The display name is computed by P8ProcessUtil from the locale name.
 * Reading back is not supported: fromJson returns null.
 */
package com.fentanix.acce.serialization.pe;

import com.fentanix.acce.mediator.process.P8ProcessUtil;
import com.fentanix.acce.serialization.SerializationContext;
import com.fentanix.acce.serialization.Serializer;
import com.ibm.json.java.OrderedJSONObject;

import filenet.vw.api.VWXLIFFDefinition;

public class VWXLIFFDefinitionSerializer implements Serializer
{
    public static final VWXLIFFDefinitionSerializer instance = new VWXLIFFDefinitionSerializer();

   /*
    * This method converts VWXLIFFDefinition object to json object.
    */
    public Object toJson(SerializationContext context, Object object) {
        VWXLIFFDefinition def = (VWXLIFFDefinition) object;
        // OrderedJSONObject keeps LocaleName ahead of LocaleDisplayName in the output, unlike the
        // plain JSONObject used by the other serializers here.
        OrderedJSONObject jobj = new OrderedJSONObject();
        // set readonly property LocaleName.
        PEPropertyWrapper prop = null;
        String localeName = def.getLocaleName();
        prop = new PEPropertyWrapper("LocaleName", PEPropertyWrapper.TYPE_STRING, localeName, jobj);
        context.serialize(prop);

        // set readonly property LocaleDisplayName
        String localeDisplayName = P8ProcessUtil.getLocaleDisplayName(localeName);
        // This value comes from the locale name alone, so two definitions with the same locale
        // always get the same display name.
        prop = new PEPropertyWrapper("LocaleDisplayName", PEPropertyWrapper.TYPE_STRING, localeDisplayName, jobj);
        context.serialize(prop);

        return jobj;
    }

    public Object fromJson(SerializationContext context, Object object) 
    {
        return null;
    }
}
