/*
 * Helpers for a mediator that edits FileNet Content Engine metadata: JSON objects are turned into
 * engine objects (index definitions, property definitions, directory configurations) through the
 * engine's JSON token reader and deserializer, and class definitions are changed by finding,
 * creating or removing property definitions and by setting localized choice names. The
 * deserializing helpers need the connection from getConnection() in P8BaseMediator; the other
 * helpers work only on their arguments. Most changes stay in memory: only
 * deletePropertyDefinitions saves, so callers must save the objects they pass in.
 */
package com.fentanix.acce.mediator;
import com.fentanix.api.admin.Choice;
import com.fentanix.api.admin.ClassDefinition;
import com.fentanix.api.admin.CmDirectoryConfigurationConnections;
import com.fentanix.api.admin.CmDirectoryConfigurationDomino;
import com.fentanix.api.admin.CmDirectoryConfigurationOID;
import com.fentanix.api.admin.CmDirectoryConfigurationRadiantOne;
import com.fentanix.api.admin.CmDirectoryConfigurationVMM;
import com.fentanix.api.admin.CmIndexDefinition;
import com.fentanix.api.admin.DirectoryConfiguration;
import com.fentanix.api.admin.DirectoryConfigurationAD;
import com.fentanix.api.admin.DirectoryConfigurationAdam;
import com.fentanix.api.admin.DirectoryConfigurationCA;
import com.fentanix.api.admin.DirectoryConfigurationIBM;
import com.fentanix.api.admin.DirectoryConfigurationNovell;
import com.fentanix.api.admin.DirectoryConfigurationSunOne;
import com.fentanix.api.admin.LocalizedString;
import com.fentanix.api.admin.PropertyDefinition;
import com.fentanix.api.admin.PropertyDefinitionBinary;
import com.fentanix.api.admin.PropertyDefinitionBoolean;
import com.fentanix.api.admin.PropertyDefinitionDateTime;
import com.fentanix.api.admin.PropertyDefinitionFloat64;
import com.fentanix.api.admin.PropertyDefinitionId;
import com.fentanix.api.admin.PropertyDefinitionInteger32;
import com.fentanix.api.admin.PropertyDefinitionObject;
import com.fentanix.api.admin.PropertyDefinitionString;
import com.fentanix.api.admin.PropertyTemplate;
import com.fentanix.api.admin.PropertyTemplateObject;
import com.fentanix.api.collection.ClassDefinitionSet;
import com.fentanix.api.collection.LocalizedStringList;
import com.fentanix.api.collection.PropertyDefinitionList;
import com.fentanix.api.constants.Cardinality;
import com.fentanix.api.constants.RefreshMode;
import com.fentanix.api.constants.SecurityProxyType;
import com.fentanix.api.constants.TypeID;
import com.fentanix.api.core.Factory;
import com.fentanix.api.core.ObjectStore;
import com.fentanix.api.exception.EngineRuntimeException;
import com.fentanix.api.util.Id;
import com.fentanix.apiimpl.core.ObjectReferenceBase;
import com.fentanix.apiimpl.wsi.serialization.Deserializer;
import com.fentanix.apiimpl.wsi.serialization.DeserializerContext;
import com.fentanix.apiimpl.wsi.serialization.TokenReaderJson;
import com.fentanix.apiimpl.wsi.serialization.core.EngineObjectSerialization;
import com.fentanix.apiimpl.wsi.serialization.property.PropertyDeserializerCall;
import com.ibm.json.java.JSONObject;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.ConcurrentMap;

/**
 * There are no fields, so the helpers share no state and need no particular call order.
 */
public class P8AdHocAPICallMediator extends P8BaseMediator {

    // Removes the named property definitions from every subclass, walking the class tree recursively.
    private void deletePropertyDefinitions(ClassDefinition cd, ArrayList deletedPDs) {
        // Only the subclasses are edited; the class passed in is never changed itself, and the
        // recursive call below reaches deeper levels.
        ClassDefinitionSet cdl = cd.get_ImmediateSubclassDefinitions();
        ClassDefinition cd1 = null;
        Iterator<ClassDefinition> it = cdl.iterator();
        while (it.hasNext()) {
            cd1 = it.next();
            Collection pdld = new ArrayList();
            PropertyDefinitionList pdl = cd1.get_PropertyDefinitions();
            for (int i = 0; i <= pdl.size() - 1; i++) {
                PropertyDefinition pd = (PropertyDefinition) pdl.get(i);
                String name = pd.get_SymbolicName();
                // indexOf compares with equals, so names match case-sensitively: "Title" in
                // deletedPDs does not remove a property named "TITLE".
                int ndx = deletedPDs.indexOf(name);
                if (ndx != -1) {
                    pdld.add((PropertyDefinition) pd);
                }
            }
            // Matches are gathered first and removed in one call, so the list is not shrunk while
            // the index loop above is still reading it.
            boolean pdsRemoved = pdl.removeAll(pdld);
            if (pdsRemoved) {
                // Saving only when something was removed avoids a server round trip for subclasses
                // that were not changed.
                cd1.save(RefreshMode.REFRESH);
            }
            // Recursion comes after the save, so each subclass is saved before its own subclasses
            // are processed.
            deletePropertyDefinitions(cd1, deletedPDs);
        }
    }

    // Sets the display name for the given locale on the matching choice, searching nested choice lists too.
    private void processChoiceList(com.fentanix.api.collection.ChoiceList clist, String _choice, String _locale, String _value) {
        Iterator<Choice> it = clist.iterator();
        while (it.hasNext()) {
            Choice c = (Choice) it.next();
            // A choice is matched by the text of its Id, ignoring case.
            if (_choice.equalsIgnoreCase(c.get_Id().toString())) {
                LocalizedStringList lsList = c.get_DisplayNames();
                Iterator<LocalizedString> dit = lsList.iterator();
                LocalizedString ls = null;
                boolean lnFound = false;
                String ln = null;
                while (dit.hasNext()) {
                    ls = (LocalizedString) dit.next();
                    ln = ls.get_LocaleName();
                    ls.get_LocalizedText();
                    // Every display name with this locale is overwritten, not only the first one,
                    // because the loop does not stop at a match.
                    if (_locale.equalsIgnoreCase(ln)) {
                        ls.set_LocalizedText(_value);
                        lnFound = true;
                    }
                }
                // When no display name has the locale, a new one is appended; for example, locale
                // "fr_FR" with no French entry gets a new entry holding _value.
                if (!lnFound) {
                    LocalizedString lsNew = Factory.LocalizedString.createInstance();
                    lsNew.set_LocaleName(_locale);
                    lsNew.set_LocalizedText(_value);
                    lsList.add(lsNew);
                }
            }
            // The nested search runs for every choice, even after a match, so the same Id in a
            // nested list is updated too; if the nested list cannot be read, the
            // EngineRuntimeException is ignored and that choice is skipped.
            try {
                com.fentanix.api.collection.ChoiceList clist2 = c.get_ChoiceValues();
                if (!clist2.isEmpty()) {
                    processChoiceList(clist2, _choice, _locale, _value);
                }
            } catch (EngineRuntimeException ex) {
            }
        }
    }

    protected CmIndexDefinition getIndexDefinitionFromJson(JSONObject o) throws IOException, ClassNotFoundException {
        // The JSON is written back to text and read by TokenReaderJson, so the engine deserializer
        // sees the same token stream it would read for a save_object request.
        String s = o.serialize();
        StringReader reader = new StringReader(s);
        TokenReaderJson treader = new TokenReaderJson(reader, "save_object");
        DeserializerContext dsCtx = new DeserializerContext(getConnection(), true, "http://www.fentanix.com/ns/fnce/2006/11/ws/MTOM/wsdl", null);
        dsCtx.setTokenReader(treader);
        Deserializer se = EngineObjectSerialization.INSTANCE;
        // The first token must be read before deserialize is called, so that the deserializer
        // starts on the object itself.
        dsCtx.nextToken();
        // A call with a null object reference means the result has no owning object.
        PropertyDeserializerCall call = new PropertyDeserializerCall((ObjectReferenceBase) null);
        CmIndexDefinition pd = null;
        try {
            pd = (CmIndexDefinition) se.deserialize(call, dsCtx);
        } catch (Exception e) {
            // Any failure, including a ClassCastException when the JSON describes a different
            // type, reaches callers as an unchecked RuntimeException.
            throw new RuntimeException(e);
        }
        return pd;
    }

    /**
     * Uses the same pipeline as getIndexDefinitionFromJson; only the cast differs, so JSON for any
     * other object type fails with a wrapped ClassCastException.
     */
    protected PropertyDefinition getPropertyDefinitionFromJson(JSONObject o) throws IOException, ClassNotFoundException {
        String s = o.serialize();
        StringReader reader = new StringReader(s);
        TokenReaderJson treader = new TokenReaderJson(reader, "save_object");
        DeserializerContext dsCtx = new DeserializerContext(getConnection(), true, "http://www.fentanix.com/ns/fnce/2006/11/ws/MTOM/wsdl", null);
        dsCtx.setTokenReader(treader);
        Deserializer se = EngineObjectSerialization.INSTANCE;
        dsCtx.nextToken();
        PropertyDeserializerCall call = new PropertyDeserializerCall((ObjectReferenceBase) null);
        PropertyDefinition pd = null;
        try {
            pd = (PropertyDefinition) se.deserialize(call, dsCtx);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return pd;
    }

    /**
     * dcType chooses which type the result must be cast to and is matched ignoring case; for a
     * non-empty name that matches none of the branches, nothing is read and null is returned.
     */
    protected Object getDirectoryConfigurationFromJson(String dcType, JSONObject o) throws IOException, ClassNotFoundException {
        String s = o.serialize();
        StringReader reader = new StringReader(s);
        TokenReaderJson treader = new TokenReaderJson(reader, "save_object");
        DeserializerContext dsCtx = new DeserializerContext(getConnection(), true, "http://www.fentanix.com/ns/fnce/2006/11/ws/MTOM/wsdl", null);
        dsCtx.setTokenReader(treader);
        Deserializer se = EngineObjectSerialization.INSTANCE;
        dsCtx.nextToken();
        PropertyDeserializerCall call = new PropertyDeserializerCall((ObjectReferenceBase) null);
        Object dc = null;
        try {
            if (dcType.equalsIgnoreCase("DirectoryConfigurationAdam")) {
                dc = (DirectoryConfigurationAdam) se.deserialize(call, dsCtx);
            } else if (dcType.equalsIgnoreCase("DirectoryConfigurationIBM")) {
                dc = (DirectoryConfigurationIBM) se.deserialize(call, dsCtx);
            } else if (dcType.equalsIgnoreCase("DirectoryConfigurationAD")) {
                dc = (DirectoryConfigurationAD) se.deserialize(call, dsCtx);
            } else if (dcType.equalsIgnoreCase("DirectoryConfigurationSunOne")) {
                dc = (DirectoryConfigurationSunOne) se.deserialize(call, dsCtx);
            } else if (dcType.equalsIgnoreCase("DirectoryConfigurationNovell")) {
                dc = (DirectoryConfigurationNovell) se.deserialize(call, dsCtx);
            } else if (dcType.equalsIgnoreCase("DirectoryConfigurationRadiantOne")) {
                dc = (CmDirectoryConfigurationRadiantOne) se.deserialize(call, dsCtx);
            } else if (dcType.equalsIgnoreCase("DirectoryConfigurationDomino")) {
                dc = (CmDirectoryConfigurationDomino) se.deserialize(call, dsCtx);
            } else if (dcType.equalsIgnoreCase("CmDirectoryConfigurationOID")) {
                dc = (CmDirectoryConfigurationOID) se.deserialize(call, dsCtx);
            } else if (dcType.equalsIgnoreCase("DirectoryConfigurationCA")) {
                dc = (DirectoryConfigurationCA) se.deserialize(call, dsCtx);
            } else if (dcType.equalsIgnoreCase("CmDirectoryConfigurationConnections")) {
                dc = (CmDirectoryConfigurationConnections) se.deserialize(call, dsCtx);
            } else if (dcType.equalsIgnoreCase("CmDirectoryConfigurationVMM")) {
                dc = (CmDirectoryConfigurationVMM) se.deserialize(call, dsCtx);
            } else if ("".equals(dcType)) {
                dc = (DirectoryConfiguration) se.deserialize(call, dsCtx);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return dc;
    }

    /**
     * Returns the first property definition of cd that refers to primaryId, or null when primaryId
     * is null or nothing matches.
     */
    private PropertyDefinition getClassProperty(ClassDefinition cd, Id primaryId) {
        if (primaryId == null) {
            return null;
        }
        PropertyDefinition foundPd = null;
        PropertyDefinitionList pdl = cd.get_PropertyDefinitions();
        for (int i = 0; i < pdl.size(); i++) {
            PropertyDefinition propDef = (PropertyDefinition) pdl.get(i);
            // A definition's own PrimaryId is used when it is present; its template is then not
            // checked, so a PrimaryId that does not match ends the test for that entry.
            if (propDef.getProperties().isPropertyPresent("PrimaryId")) {
                Id pId = propDef.get_PrimaryId();
                if (pId.equals(primaryId)) {
                    foundPd = propDef;
                    return foundPd;
                }
            } else if (propDef.getProperties().isPropertyPresent("PropertyTemplate")) {
                PropertyTemplate pt2 = propDef.get_PropertyTemplate();
                try {
                    if (primaryId.equals(pt2.get_Id())) {
                        foundPd = propDef;
                        return foundPd;
                    }
                } catch (EngineRuntimeException ex) {
                }
            }
        }
        return foundPd;
    }

    // datatype is the numeric TypeID value as text ("1" binary ... "8" string).
    private PropertyDefinition getPropertyDefinition(PropertyTemplate pt, String datatype) {
        Object o = null;
        // Any code other than "1" to "8" returns null, and the cast fails if the template creates
        // a different definition subtype, for example a string template with "6".
        if (datatype.equalsIgnoreCase("1")) {
            o = (PropertyDefinitionBinary) pt.createClassProperty();
        } else if (datatype.equalsIgnoreCase("2")) {
            o = (PropertyDefinitionBoolean) pt.createClassProperty();
        } else if (datatype.equalsIgnoreCase("3")) {
            o = (PropertyDefinitionDateTime) pt.createClassProperty();
        } else if (datatype.equalsIgnoreCase("4")) {
            o = (PropertyDefinitionFloat64) pt.createClassProperty();
        } else if (datatype.equalsIgnoreCase("5")) {
            o = (PropertyDefinitionId) pt.createClassProperty();
        } else if (datatype.equalsIgnoreCase("6")) {
            o = (PropertyDefinitionInteger32) pt.createClassProperty();
        } else if (datatype.equalsIgnoreCase("7")) {
            o = (PropertyDefinitionObject) pt.createClassProperty();
        } else if (datatype.equalsIgnoreCase("8")) {
            o = (PropertyDefinitionString) pt.createClassProperty();
        }
        return (PropertyDefinition) o;
    }

    private PropertyTemplate getPropertyTemplate(ObjectStore os, String datatype, String allowsForeignObject, String securityProxy) {
        Object o = null;
        // Uses the same type codes as getPropertyDefinition; an unknown code returns null.
        if (datatype.equalsIgnoreCase("1")) {
            o = Factory.PropertyTemplateBinary.createInstance(os);
        } else if (datatype.equalsIgnoreCase("2")) {
            o = Factory.PropertyTemplateBoolean.createInstance(os);
        } else if (datatype.equalsIgnoreCase("3")) {
            o = Factory.PropertyTemplateDateTime.createInstance(os);
        } else if (datatype.equalsIgnoreCase("4")) {
            o = Factory.PropertyTemplateFloat64.createInstance(os);
        } else if (datatype.equalsIgnoreCase("5")) {
            o = Factory.PropertyTemplateId.createInstance(os);
        } else if (datatype.equalsIgnoreCase("6")) {
            o = Factory.PropertyTemplateInteger32.createInstance(os);
        } else if (datatype.equalsIgnoreCase("7")) {
            // Only object templates use allowsForeignObject and securityProxy, so those arguments
            // must be non-null only when datatype is "7".
            PropertyTemplateObject pto = Factory.PropertyTemplateObject.createInstance(os);
            // Only the exact word "true", after trimming, turns on foreign objects; "TRUE" or
            // "yes" leaves the default.
            if ("true".equals(allowsForeignObject.trim())) {
                pto.set_AllowsForeignObject(true);
            }
            // A blank securityProxy leaves the default; otherwise the untrimmed text must be an
            // integer, or parseInt throws NumberFormatException.
            if (!"".equals(securityProxy.trim())) {
                pto.set_SecurityProxyType(SecurityProxyType.getInstanceFromInt(Integer.parseInt(securityProxy)));
            }
            o = pto;
        } else if (datatype.equalsIgnoreCase("8")) {
            o = Factory.PropertyTemplateString.createInstance(os);
        }
        // The template is created in os but not saved here.
        return (PropertyTemplate) o;
    }

    /**
     * Returns the first definition whose symbolic name, data type and cardinality all match, or
     * null; for example, "Title" with dataType "8" matches only a string property named exactly
     * "Title".
     */
    private PropertyDefinition getPropertyDefinition(ClassDefinition cd, String symbolicName, String dataType, String cardinality) {
        if (symbolicName == null) {
            return null;
        }
        PropertyDefinition foundPd = null;
        PropertyDefinitionList pdl = cd.get_PropertyDefinitions();
        String symName = null;
        for (int i = 0; i < pdl.size(); i++) {
            PropertyDefinition propDef = (PropertyDefinition) pdl.get(i);
            try {
                symName = propDef.get_SymbolicName();
                // dataType and cardinality are parsed again for every entry, and a non-numeric
                // value throws NumberFormatException, which the catch below does not handle.
                TypeID pDataType = TypeID.getInstanceFromInt(Integer.parseInt(dataType));
                Cardinality pCardinality = Cardinality.getInstanceFromInt(Integer.parseInt(cardinality));
                if (symName.equals(symbolicName) && pDataType.equals(propDef.get_DataType()) && pCardinality.equals(propDef.get_Cardinality())) {
                    foundPd = propDef;
                    return foundPd;
                }
            } catch (EngineRuntimeException ex) {
            }
        }
        return foundPd;
    }

    // Removes the non-protected property definitions whose symbolic names are not in bsPTs.
    private void deletePDCustomProperties(ClassDefinition cmbs, ConcurrentMap<String, String> bsPTs) {
        // pdl is edited in place and not saved, so the caller must save cmbs.
        PropertyDefinitionList pdl = cmbs.get_PropertyDefinitions();
        Collection col = new ArrayList();
        // Only the positions from the protected count to the end are checked, so the first
        // get_ProtectedPropertyCount() entries are never removed.
        int startindex = cmbs.get_ProtectedPropertyCount();
        int endindex = cmbs.get_PropertyDefinitions().size();
        PropertyDefinition pd = null;
        String sn = null;
        for (int i = startindex; i < endindex; i++) {
            sn = "";
            pd = (PropertyDefinition) pdl.get(i);
            try {
                sn = pd.get_SymbolicName();
            } catch (EngineRuntimeException ex) {
            }
            // Names are compared in upper case, so matching ignores case: with "TITLE" in bsPTs,
            // "Title" is kept and "Notes" is removed.
            if ((sn != "") && (bsPTs.get(sn.toUpperCase()) == null)) {
                col.add((PropertyDefinition) pd);
            }
        }
        // Removal happens after the loop, so the indices read above do not shift while the loop
        // runs.
        pdl.removeAll(col);
    }

    /**
     * Adds the upper-cased symbolic name of every non-protected property of cmbs to bsPTs,
     * producing keys in the form deletePDCustomProperties looks up.
     */
    private void getCmBsClassProperties(ClassDefinition cmbs, ConcurrentMap<String, String> bsPTs) {
        PropertyDefinitionList pdl = cmbs.get_PropertyDefinitions();
        int startindex = cmbs.get_ProtectedPropertyCount();
        int endindex = cmbs.get_PropertyDefinitions().size();
        PropertyDefinition pd = null;
        for (int i = startindex; i < endindex; i++) {
            pd = (PropertyDefinition) pdl.get(i);
            // Key and value are the same upper-case name, so names that differ only in case end up
            // as one entry.
            bsPTs.put(pd.get_SymbolicName().toUpperCase(), pd.get_SymbolicName().toUpperCase());
        }
    }

    public byte[] streamToByteArray(InputStream stream) throws IOException {
        // The stream is read in chunks of up to 1024 bytes; a 2500-byte stream whose reads fill
        // the buffer takes reads of 1024, 1024 and 452 bytes before read returns -1.
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        int line = 0;
        while ((line = stream.read(buffer)) != -1) {
            os.write(buffer, 0, line);
        }
        // The method closes the stream it is given, so the caller must not use it afterwards.
        stream.close();
        os.flush();
        os.close();
        return os.toByteArray();
    }
}
