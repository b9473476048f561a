/*
 * Serializes a work object's data field to JSON, adding a readable alias for some system fields,
 * and writes edited values from JSON back onto a field of the parent work object. toJson writes
 * fixed metadata, then the value with a wrapper type chosen from the field type and array flag,
 * then the alias when getAliasValue finds one. fromJson picks the field by _elementIndex from the
 * parent VWWorkObject's data fields and decodes the property wrappers against it;
 * populateProperties then sets only Value. The static toString helpers turn single values into
 * display strings, and some of them shorten or blank their input.
 */
package com.fentanix.acce.serialization.pe;

import com.fentanix.acce.serialization.SerializationContext;
import com.fentanix.acce.serialization.Serializer;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import filenet.vw.api.VWAttachment;
import filenet.vw.api.VWDataField;
import filenet.vw.api.VWGuid;
import filenet.vw.api.VWLoggingOptionType;
import filenet.vw.api.VWParticipant;
import filenet.vw.api.VWSession;
import filenet.vw.api.VWWorkObject;
import filenet.vw.api.VWXMLData;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class VWDataFieldSerializer implements Serializer {

    public static final VWDataFieldSerializer instance = new VWDataFieldSerializer();
    
    /**
     * isSystemDateValue compares Date.getTime() against these millisecond values and treats a
     * match as no real date.
     */
    private static final Long NO_DATE = new Long("-2000000000000");
    private static final Long NO_TIMER32 = new Long("2147483647000");
    private static final Long NO_TIMER64 = new Long("253399651201000");
    private static final Long NO_TIME = new Long("0");

    private static final int MAX_CHARS_DISPLAYED = 100;
    /**
     * toString(VWXMLData) cuts XML longer than this to this many characters plus "...".
     */
    private static final int MAX_XML_CHARS_DISPLAYED = 1024;
    /**
     * Created once with the default locale; parse and the Float and Double formatters all use it,
     * so their results follow that locale.
     */
    private static final NumberFormat s_numberFormatter = NumberFormat.getInstance();
    
    @Override
    public Object toJson(SerializationContext context, Object object) {
        
        VWDataField vwDataField = (VWDataField) object;
        JSONObject jVWDataFieldObj = new JSONObject();
        
        PEPropertyWrapper prop =null;
        
        //Add a Name attribute
        String fieldName = vwDataField.getName();
        // Both Name and AuthoredName are written; the alias lookup matches on the authored name.
        prop = new PEPropertyWrapper("Name", PEPropertyWrapper.TYPE_STRING, fieldName, jVWDataFieldObj);
        context.serialize(prop);

        fieldName = vwDataField.getAuthoredName();
        prop = new PEPropertyWrapper("AuthoredName", PEPropertyWrapper.TYPE_STRING, fieldName, jVWDataFieldObj);
        context.serialize(prop);

        prop = new PEPropertyWrapper("Type", PEPropertyWrapper.TYPE_INT, vwDataField.getFieldType(), jVWDataFieldObj);
        context.serialize(prop);
        
        prop = new PEPropertyWrapper("IsSystemField", PEPropertyWrapper.TYPE_BOOLEAN, vwDataField.getIsSystemField(), jVWDataFieldObj);
        context.serialize(prop);
       
        prop = new PEPropertyWrapper("Mode", PEPropertyWrapper.TYPE_INT, vwDataField.getMode(), jVWDataFieldObj);
        context.serialize(prop);
        
       prop = new PEPropertyWrapper("IsWritable", PEPropertyWrapper.TYPE_BOOLEAN, vwDataField.getIsWritable(), jVWDataFieldObj);
        context.serialize(prop);
       
        boolean bIsArray = vwDataField.isArray();
        prop = new PEPropertyWrapper("IsArray", PEPropertyWrapper.TYPE_BOOLEAN, bIsArray, jVWDataFieldObj);
        context.serialize(prop);
        
        // The wrapper type comes from the field type and the array flag, e.g. field type 1 with
        // isArray true gives TYPE_ARRAYOF_INT.
        int serializationType = getSerializationType(vwDataField);
        prop = new PEPropertyWrapper("Value", serializationType, vwDataField.getValue(), jVWDataFieldObj);
        context.serialize(prop);
     
        // AliasValue is added only when getAliasValue returns non-null; otherwise the key is
        // absent.
        Object aliasValue = getAliasValue(context, vwDataField);

        if ( aliasValue != null) {
            prop = new PEPropertyWrapper("AliasValue", PEPropertyWrapper.TYPE_STRING, aliasValue, jVWDataFieldObj);
            context.serialize(prop);
        }
      
        return jVWDataFieldObj;
    }
    
    
    // To define the serialization type based on  field type and isArray             
    private int getSerializationType(VWDataField vwDataField) {
        boolean bIsArray = vwDataField.isArray();
        
        // Codes 1, 2, 4, 8 and 16 map to their scalar or array wrapper types, and every other code
        // falls to the object types; e.g. code 16 with isArray false gives TYPE_DATE, and code 256
        // gives TYPE_OBJECT.
        switch (vwDataField.getFieldType()) {

        case 1: //integer
            return bIsArray ? PEPropertyWrapper.TYPE_ARRAYOF_INT : PEPropertyWrapper.TYPE_INT;

        case 2: //string
            return bIsArray ? PEPropertyWrapper.TYPE_ARRAYOF_STRING : PEPropertyWrapper.TYPE_STRING;

        case 4: //boolean
            return bIsArray ? PEPropertyWrapper.TYPE_ARRAYOF_BOOLEAN : PEPropertyWrapper.TYPE_BOOLEAN;

        case 8: //float
            return bIsArray ? PEPropertyWrapper.TYPE_ARRAYOF_DOUBLE : PEPropertyWrapper.TYPE_DOUBLE;

        case 16: //time
            return bIsArray ? PEPropertyWrapper.TYPE_ARRAYOF_DATE : PEPropertyWrapper.TYPE_DATE;

        case 32: //attachment
        case 64: //participant
        case 128: //XML
        case 512: //GUID
        default:
            return bIsArray ? PEPropertyWrapper.TYPE_ARRAYOF_OBJECT : PEPropertyWrapper.TYPE_OBJECT;
        }
    }
    
    /**
     * True only for a non-null Date whose millisecond time equals one of the four marker
     * constants; null gives false.
     */
    public static boolean isSystemDateValue( Date value ) {
        if ( value != null ) {
            long date = value.getTime();
            if ((date == NO_DATE) || (date == NO_TIME) || (date == NO_TIMER32) || (date == NO_TIMER64) ) {
               return true;
            }
         }
         return false;
    }

    
    /**
     * Null yields null; otherwise the shared formatter parses the text and throws ParseException
     * when no number starts it.
     */
    public static Number parse( String value ) throws ParseException {
       if ( value == null) {
          return null;
       }
       return s_numberFormatter.parse(value); 
    }
    
    /**
     * Only system fields get an alias. User fields convert an id to a participant name, or a
     * participant to an id string, and class id fields convert an id to a class name, or a name to
     * an id string. F_EventType gives a localized event name. A -1 id, a value of another type or
     * any exception gives null.
     */
    private String getAliasValue(SerializationContext context, VWDataField vwDataField) {

        VWSession peSession = ((PEJSONSerializationContext) context).getSession();
        Object value = vwDataField.getValue();
        
        try {
            if ( vwDataField.getIsSystemField() == false )
                return null;

            String authoredName = vwDataField.getAuthoredName();
            
            // user alias
            if ( authoredName.equals("F_BoundUserId") || authoredName.equals("F_BoundUser") || authoredName.equals("F_UserId") 
               || authoredName.equals("F_LockUser") || authoredName.equals("F_TransferUser") || authoredName.equals("F_Originator") ) {
               
                // An Integer id of -1 is not looked up; any other id is converted through the
                // session, and the participant is shown by toString(VWParticipant), display name
                // first.
                if (value instanceof Integer) {
                    if ( ((Integer) value).intValue() != -1  ) {
                        VWParticipant vwParticipant = peSession.convertIdToUserNamePx(((Integer) value).intValue());
                        if (vwParticipant  != null) {
                            return toString(vwParticipant);
                        }
                    }
                    return null;
                }
                else if ( value instanceof VWParticipant  ) {
                    VWParticipant vwParticipant = (VWParticipant)value;
                    if ( vwParticipant != null ) {
                      // In the reverse direction, a participant value yields its numeric user id
                      // as a decimal string.
                      int userId = peSession.convertUserNameToId(vwParticipant.getParticipantName());
                      return new Integer(userId).toString();
                    }
                }
                 return null;
             } else if ( authoredName.equals("F_WorkClassId") || authoredName.equals("F_QueueWPClassId") || authoredName.equals("F_WPClassId") ) {
                   // F_WorkClassId is looked up as a non-queue class, and the two other names as
                   // queue classes.
                   boolean isQueue;
                   if (authoredName.equals("F_WorkClassId") == true) {
                     isQueue = false;
                   } else {
                     isQueue = true;
                   }
                   if (value instanceof Integer) {
                         String className = null;
                         if( ((Integer) value).intValue() != -1  ) {
                           className = peSession.convertIdToClassName((Integer)value, isQueue);
                           if ( className != null ) {
                               return className;
                           }
                         }
                        return null;
                   } else if (value instanceof String) {
                        // In the reverse direction, a class name yields its numeric id as a
                        // decimal string.
                        int classId = peSession.convertClassNameToId(value.toString(), isQueue);
                        return new Integer(classId).toString();
                   }
                   return null;
             } else if ( authoredName.equals("F_EventType")) {
                // Only Integer event codes are mapped, and a null localized string also gives
                // null.
                if ( value instanceof Integer == false )
                    return null;
               
                String eventName = null;
                eventName = VWLoggingOptionType.getLocalizedString((Integer) value);
                if ( eventName == null  ) {
                    return null;
                } else {
                    return eventName;
                }
            } 
        } catch(Exception ex) {
            return null;
        }
            
        return null;
    }
    
    
    /**
     * Null gives an empty string, whereas the Float, Double, XML and participant helpers return
     * null for null.
     */
    protected static String toString( Boolean value)
    {
       if (value != null) {
          return value ? "true" : "false";
       }
       return "";
    }
    
    protected static String toString( Date value)
    {
      // Null and system marker dates give an empty string; other dates use the default-locale
      // medium date-and-time format.
      if ((value != null) && (!isSystemDateValue(value))) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(value);
         
      }
      return "";
    }
    
    protected static String toString( VWAttachment value ) { 
       String string = null;

       // Attachments of type 5 are shown by id and all others by name; a null result becomes an
       // empty string.
       if ( value.getType() == 5 )
       {
          string = value.getId();
       }
       else
       {
          string = value.getAttachmentName();
       }

       if ( string != null ) {
         return string;
       }
       return "";
       
    }
    
    /**
     * Prefers a non-empty display name and falls back to the participant name; null input gives
     * null.
     */
    protected static String toString( VWParticipant value) {
        if (value != null) {
           String displayName = value.getDisplayName();
           if (displayName != null && displayName.length() > 0) {
             return displayName;
           }
           return value.getParticipantName();
        }
        return null;
     }
    
    protected static String toString(Float value) {
       if (value == null) {
          return null;
       }
       return s_numberFormatter.format(value);
    }
    
    protected static String toString(Double value) {
        if (value == null) {
           return null;
        }
        return s_numberFormatter.format(value);
    }
    
    protected static String toString(VWXMLData value) {

        if ( value == null ) {
            return null;
        }
        String xmlString = value.getXML();

        // E.g. 1500 characters become the first 1024 plus "...", 1027 in all.
        if (xmlString.length() > MAX_XML_CHARS_DISPLAYED) {
           xmlString = xmlString.substring( 0, MAX_XML_CHARS_DISPLAYED ) + "...";
        }
        return xmlString;
    }
    
    protected static String toString(VWGuid value) {
        // An undefined GUID gives an empty string.
        if ( !value.isUndefined() ) {
            return value.toString();
        }
        return "";
    }
    
    @Override
    public Object fromJson(SerializationContext context, Object object) {
        JSONObject obj = (JSONObject)object;
        // The call context's parent must be a VWWorkObject, or the cast throws ClassCastException.
        VWWorkObject workObject = (VWWorkObject) ((PEPropertyCallContext)context.getCallContext()).getParent();
        JSONArray pendingActions = (JSONArray)obj.get("_pendingActions");
        // _elementIndex must be a Long; it picks the field by its position in the array fetched
        // next.
        int originalIndex = ((Long)obj.get("_elementIndex")).intValue();
        VWDataField [] fields = workObject.getDataFields(767, 3);
        VWDataField vdef = null;

        if(vdef==null) {
            // An index outside 0 to length-1, e.g. 5 when there are five fields, raises
            // RuntimeException instead of indexing the array.
            if(originalIndex<0 || originalIndex>(fields.length-1)) {
                    throw new RuntimeException("possible stale data. Cannot find the VWDataField for index="+originalIndex);
            }
            vdef = fields[originalIndex];
        }
        
        // Every wrapper is decoded against the chosen field, but only the Value wrapper is applied
        // afterwards.
        List<PEPropertyWrapper> li = PEPropertySerializer.deserializeProperties(context, obj, vdef);
        populateProperties(li, vdef);
        
        return vdef;
    }  
    
    private void populateProperties(List<PEPropertyWrapper> li , VWDataField aDataField){
        
        Iterator<PEPropertyWrapper> it = li.iterator();
        while(it.hasNext()){
            PEPropertyWrapper prop = it.next();
            String name = prop.getName();
            if("Value".equals(name)){
                // In list mode 4 the decoded value is a List that is turned into an array typed by
                // field type, and a null list gives an empty array; otherwise the decoded value is
                // set as is.
                if(prop.getListMode().intValue()==4){
                    List l = (List)prop.getValue();
                    int fieldType = aDataField.getFieldType();
                    switch(fieldType) {
                        // Each branch builds an array of the exact element class, so setValue
                        // receives e.g. VWAttachment[] rather than Object[]; toArray throws
                        // ArrayStoreException if an element has another class.
                        case 32:
                            {
                                VWAttachment[] defs = null;
                                if(l!=null){
                                    defs = (VWAttachment[])l.toArray(new VWAttachment[l.size()]);
                                }else{
                                    defs = new VWAttachment[0];
                                }
                                aDataField.setValue(defs);
                                }
                                break;
                            case 64:
                            {
                                VWParticipant[] defs = null;
                                if(l!=null){
                                    defs = (VWParticipant[])l.toArray(new VWParticipant[l.size()]);
                                }else{
                                    defs = new VWParticipant[0];
                                }
                                aDataField.setValue(defs);
                                }
                                break;
                            case 128:
                            {
                                VWXMLData[] defs = null;
                                if(l!=null){
                                    defs = (VWXMLData[])l.toArray(new VWXMLData[l.size()]);
                                }else{
                                    defs = new VWXMLData[0];
                                }
                                aDataField.setValue(defs);
                                }
                                break;
                            case 512:
                            {
                                VWGuid[] defs = null;
                                if(l!=null){
                                    defs = (VWGuid[])l.toArray(new VWGuid[l.size()]);
                                }else{
                                    defs = new VWGuid[0];
                                }
                                aDataField.setValue(defs);
                                }
                                break;
                            // Other field types get a plain Object[] holding the list's elements.
                            default:
                            {
                                Object [] defs = null;
                                if(l!=null){
                                    defs = l.toArray(new Object[l.size()]);
                                }else{
                                    defs = new Object[0];
                                }
                                aDataField.setValue(defs);
                            }
                        
                    }
                    
                    
                }else{
                    aDataField.setValue(prop.getValue());
                }
            }
        }
    }
    
}
