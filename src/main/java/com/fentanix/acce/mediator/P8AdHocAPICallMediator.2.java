/*
 * Server-side helpers for a request mediator that answers browser calls with JSON built from the
 * FileNet Content Engine API, writing through the inherited response and reading the inherited
 * request, session and domain. One group of helpers works on Java type names and jar content: it
 * recognises array type names, maps type names to numeric field codes, and loads streamed jars
 * into temporary files behind their own class loaders. A second group walks class metadata
 * recursively, either flattening subclass trees into JSON arrays or pushing a storage policy
 * default down a class hierarchy. Other helpers serialize a domain/site/virtual server/server
 * tree, drain a session message channel, or split a workflow version string into JSON fields.
 */
package com.fentanix.acce.mediator;
import com.fentanix.acce.AcceConstant;
import com.fentanix.acce.common.ChannelManager;
import com.fentanix.acce.common.MsgChannel;
import com.fentanix.api.admin.ClassDefinition;
import com.fentanix.api.admin.LocalizedString;
import com.fentanix.api.admin.PropertyDefinition;
import com.fentanix.api.admin.PropertyDefinitionObject;
import com.fentanix.api.admin.ServerInstance;
import com.fentanix.api.admin.Site;
import com.fentanix.api.admin.VirtualServer;
import com.fentanix.api.collection.ClassDefinitionSet;
import com.fentanix.api.collection.ClassDescriptionSet;
import com.fentanix.api.collection.PropertyDefinitionList;
import com.fentanix.api.collection.ServerInstanceSet;
import com.fentanix.api.collection.SiteSet;
import com.fentanix.api.collection.VirtualServerSet;
import com.fentanix.api.constants.GuidConstants;
import com.fentanix.api.constants.RefreshMode;
import com.fentanix.api.core.Domain;
import com.fentanix.api.core.Factory;
import com.fentanix.api.core.IndependentObject;
import com.fentanix.api.core.ObjectStore;
import com.fentanix.api.core.Scope;
import com.fentanix.api.meta.ClassDescription;
import com.fentanix.api.property.PropertyFilter;
import com.fentanix.api.util.Id;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import filenet.vw.base.VWVersion;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Adds private helpers on top of P8BaseMediator and keeps no per-instance state of its own; the
 * static GUID strings at the end are shared by all instances.
 */
public class P8AdHocAPICallMediator extends P8BaseMediator {

    /**
     * Works on names in the form returned by Class.getName(): object arrays start with "[L", and
     * the six listed one-letter codes cover int, boolean, double, short, float and long arrays;
     * any other name, for example "[B" or "[[I", yields false.
     */
    private boolean isArrayType(String parameterName){
        boolean isArray = false;
        if( parameterName.startsWith("[L") ) isArray = true;
        else if( parameterName.equals("[I") || parameterName.equals("[Z") || parameterName.equals("[D") ||
                 parameterName.equals("[S") || parameterName.equals("[F") || parameterName.equals("[J") )
            isArray = true;
        return (isArray);
    }
    
    
    // Maps a Java type name (plain or array) to a workflow field type code; -1 if unknown.
    private int getFieldType(String parameterTypeName){
        if( parameterTypeName.equals("int")) return 1 ;
        if( parameterTypeName.equals("boolean")) return 4 ;
        if( parameterTypeName.equals("double")) return 8 ;
        if( parameterTypeName.equals("short")) return 1 ;
        if( parameterTypeName.equals("float")) return 8 ;
        if( parameterTypeName.equals("long")) return 8 ;
        if( parameterTypeName.equals("java.lang.Integer")) return 1 ;
        if( parameterTypeName.equals("java.lang.Boolean")) return 4 ;
        if( parameterTypeName.equals("java.lang.Double")) return 8 ;
        if( parameterTypeName.equals("java.lang.Short")) return 1 ;
        if( parameterTypeName.equals("java.lang.Float")) return 8 ;
        if( parameterTypeName.equals("java.lang.Long")) return 8 ;
        if( parameterTypeName.equals("java.util.Date")) return 16 ;
        if( parameterTypeName.equals("java.lang.String")) return 2 ;
        if( parameterTypeName.equals("filenet.vw.api.VWAttachment")) return 32 ;
        if( parameterTypeName.equals("filenet.vw.api.VWParticipant")) return 64 ;

        // Array names reuse the code of their element type, so "int", "java.lang.Integer", "[I"
        // and "[Ljava.lang.Integer;" all give 1, and float and long share the code of double (8).
        if( parameterTypeName.equals("[I")) return 1 ;
        if( parameterTypeName.equals("[Z")) return 4 ;
        if( parameterTypeName.equals("[D")) return 8 ;
        if( parameterTypeName.equals("[S")) return 1 ;
        if( parameterTypeName.equals("[F")) return 8 ;
        if( parameterTypeName.equals("[J")) return 8 ;
        if( parameterTypeName.equals("[Ljava.lang.Integer;")) return 1 ;
        if( parameterTypeName.equals("[Ljava.lang.Boolean;")) return 4 ;
        if( parameterTypeName.equals("[Ljava.lang.Double;")) return 8 ;
        if( parameterTypeName.equals("[Ljava.lang.Short;")) return 1 ;
        if( parameterTypeName.equals("[Ljava.lang.Float;")) return 8 ;
        if( parameterTypeName.equals("[Ljava.lang.Long;")) return 8 ;
        if( parameterTypeName.equals("[Ljava.util.Date;")) return 16 ;
        if( parameterTypeName.equals("[Ljava.lang.String;")) return 2 ;
        if( parameterTypeName.equals("[Lfilenet.vw.api.VWAttachment;")) return 32 ;
        if( parameterTypeName.equals("[Lfilenet.vw.api.VWParticipant;")) return 64 ;

        return -1;
    }
    
    /**
     * Turns a jar entry path into a binary class name; null or empty input gives null.
     */
    private String changeStringToClassName(String className) {
        if( (className==null) || (className.length()<=0) ) return null;
        className = className.replace('/', '.');
        // For example "com/acme/Foo.class" becomes "com.acme.Foo" after the slash replacement and
        // the removal of the six-character suffix; names without the suffix keep their full text.
        if( className.endsWith(".class") ) className = className.substring(0,className.length()-6);
        return className;
    }
    
    /**
     * Each call builds a new loader whose parent is this class's loader, so classes visible to the
     * mediator are resolved through the parent before the jar is searched.
     */
    private ClassLoader getClassLoader(File jarFile) throws Exception{
        URL[] urls = new URL[1];
        urls[0] = jarFile.toURL();
        return new URLClassLoader( urls, getClass().getClassLoader() );
    }
    
    /**
     * Same as the single-file overload, but searches the files in list order; an empty list gives
     * a loader with no URLs of its own.
     */
    private ClassLoader getClassLoader(ArrayList<File> contentList) throws Exception{
        int sz = contentList.size();
        URL[] urls = new URL[sz];
        for( int i=0; i<sz; i++)
            urls[i] = ((contentList.get(i)).toURL());
        return new URLClassLoader( urls, getClass().getClassLoader() );
    }
    
    /**
     * Copies the whole stream into a new temporary ".jar" file and returns it; the caller owns the
     * file and is responsible for removing it.
     */
    private File readContent(final InputStream in) throws IOException {
        final File temp = File.createTempFile("tempfile", ".jar");
        final OutputStream out = new FileOutputStream(temp);
        try {
            final BufferedInputStream bin = new BufferedInputStream(in);
            final byte[] buffer = new byte[8192];
            int bytesRead = 0;
            // read returns -1 only at end of stream, so the loop stops there; a zero-length read
            // writes nothing and reads again.
            do {
                bytesRead = bin.read(buffer,0, buffer.length);
                if (bytesRead > 0) {
                    out.write(buffer, 0, bytesRead);
                }
            } while (bytesRead >= 0);
            out.flush();
        } finally {
            // Both streams are closed here even when the copy fails, and close errors are
            // swallowed so they cannot hide the original exception.
            try {
                out.close();
            } catch (Exception e) { };
            if( in != null ) {
                try {
                    in.close();
                } catch (Exception e) { };
            }
        }
        return temp;
    }
    
    /**
     * Sends the pending messages of a channel to the client as a JSON array,
     * or an exit status if the channel no longer exists.
     * 
     * @param channelName is the name of the channel for which data will be fetched.
     * @throws IOException 
     */
    private void doClientPull(String channelName) throws IOException {
        JSONObject ret;
        // A missing channel is reported as a status object, so the client can tell that its
        // channel is gone apart from an empty "data" array when it has no new messages.
        if (!ChannelManager.hasChannel(getSession(), channelName)) {
            ret = new JSONObject();
            ret.put("status", AcceConstant.ScriptExitStatus.Exit_ChannelGone.getValue());
            ret.serialize(response.getWriter());
            return;
        }
        MsgChannel channel = MsgChannel.getChannel(getSession(), channelName);
        JSONArray array = new JSONArray();
        channel.getMessages(array);
        ret = new JSONObject();
        ret.put("data", array);
        ret.serialize(response.getWriter());
        return;
    }
    
    /**
     * Depth-first walk below cd that appends one Name/SymbolicName/Id object per kept subclass; cd
     * itself is never added, and the caller supplies the output array.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void parseClassDefinition(JSONArray excludeClasses, ClassDefinition cd, JSONArray cdArray,
    Boolean includeSubClasses, Boolean includeHiddenClasses, Boolean excludeIfDisallowsInstances) {
        ClassDefinitionSet cds = cd.get_ImmediateSubclassDefinitions();
        JSONObject obj = null;
        ClassDefinition cd1 = null;
        for (Iterator<ClassDefinition> it = cds.iterator(); it.hasNext(); ) {
            cd1 = (ClassDefinition) it.next();
            // The continue comes before the recursive call, so an excluded symbolic name drops
            // that class and its whole subtree.
            if (excludeClasses.contains(cd1.get_SymbolicName())) {
                continue;
            }
            obj = new JSONObject();
            obj.put("Name", cd1.get_Name());
            obj.put("SymbolicName", cd1.get_SymbolicName());
            obj.put("Id", cd1.get_Id().toString());
            boolean addit = false;
            Boolean isHidden = cd1.get_IsHidden();
            // A visible class is always kept; a hidden class is kept only when hidden classes are
            // requested.
            if( isHidden && includeHiddenClasses ) {
                addit = true;
            }
            else if( ! isHidden ) {
                addit = true;
            }
            // This check runs last and overrides the hidden-class decision, so a class that
            // disallows instances is dropped even if it is visible.
            if( excludeIfDisallowsInstances && ! cd1.get_AllowsInstances() ) {
                addit = false;
            }
            if( addit ) cdArray.add(obj);
            // Recursion does not depend on addit, so subclasses of a hidden or non-instantiable
            // class are still listed when they pass the filters themselves.
            if( includeSubClasses ) {
                parseClassDefinition(excludeClasses,cd1,cdArray,includeSubClasses,includeHiddenClasses,excludeIfDisallowsInstances);
            }
        }
    }

    /**
     * Unfiltered counterpart of parseClassDefinition over class descriptions: every descendant of
     * cd is appended depth-first, parent before children, and cd itself is left out.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void parseClassDescription(com.fentanix.api.meta.ClassDescription cd, JSONArray cdArray) {
        ClassDescriptionSet cds = cd.get_ImmediateSubclassDescriptions();
        JSONObject obj = null;
        ClassDescription cd1 = null;
        for (Iterator<ClassDescription> it = cds.iterator(); it.hasNext(); ) {
            cd1 = (ClassDescription) it.next();
            obj = new JSONObject();
            obj.put("Name", cd1.get_Name());
            obj.put("SymbolicName", cd1.get_SymbolicName());
            obj.put("Id", cd1.get_Id().toString());
            cdArray.add(obj);
            parseClassDescription(cd1,cdArray);
        }
    }
    
    private LocalizedString getLocalizedString( String text )
    {
        LocalizedString locStr = Factory.LocalizedString.createInstance();
        locStr.set_LocalizedText(text);
        // The locale is the language part of the current request's locale, for example "en" for a
        // request sent with "en-US".
        locStr.set_LocaleName(this.req.getLocale().getLanguage());

        return locStr;
    }
    
    /**
     * Sets sp as the default of the "StoragePolicy" property on objClassDef and then on every
     * subclass, recursing through the whole hierarchy below it.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private void setStoragePolicy( ClassDefinition objClassDef,
                                   ObjectStore os, IndependentObject sp ) {
        PropertyDefinitionList objPropDefs = objClassDef.get_PropertyDefinitions();

        Iterator iter = objPropDefs.iterator();
        PropertyDefinition objPropDef = null;
        while ( iter.hasNext() )
        {
            objPropDef = (PropertyDefinition) iter.next();

            String objPropDefSymbolicName = objPropDef.get_SymbolicName();

            // Only the first property with that symbolic name is changed and saved; classes
            // without it are not saved but their subclasses are still visited.
            if ( objPropDefSymbolicName.equals("StoragePolicy") )
            {
                PropertyDefinitionObject objPropDefObj = (PropertyDefinitionObject)objPropDef;
                objPropDefObj.set_PropertyDefaultObject( sp );

                // Each class definition is saved as soon as it changes, so a failure deeper in the
                // hierarchy leaves the classes already handled saved.
                objClassDef.save(RefreshMode.REFRESH);
                break;
            }
        }
        
        ClassDefinitionSet clSet = objClassDef.get_ImmediateSubclassDefinitions();
        Iterator ita = clSet.iterator();
        while( ita.hasNext() ) {
            ClassDefinition ncd = (ClassDefinition) ita.next();
            setStoragePolicy( ncd, os, sp );
        }
    }
    
    /**
     * Writes the topology as nested JSON: domain, then "sites", then "virtualServers", then
     * "servers", each node carrying name, id, its Java API class name and the marker "selectable".
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private void getJsonForImportSettingsTree() throws IOException {
        
        PrintWriter writer = response.getWriter();
        
        Domain domain = getDomain();
        String domainName = domain.get_Name();
        String domainId = domain.get_Id().toString();
        
        // OrderedJSONObject keeps keys in insertion order, so each node serializes with name, id,
        // class and value in that order and its child array last; only the domain node carries
        // "root".
        JSONObject jsonDomain = new OrderedJSONObject();
        jsonDomain.put("root", "root");
        jsonDomain.put("name", domainName);
        jsonDomain.put("id", domainId);
        jsonDomain.put("class", Domain.class.getName());
        jsonDomain.put("value", "selectable");
        
        JSONArray jsonSites = new JSONArray();
        jsonDomain.put("sites", jsonSites);
        SiteSet sites = domain.get_Sites();
        Iterator itSites = sites.iterator();
        while (itSites.hasNext()) {
            Site site = (Site) itSites.next();
            
            String siteName = site.get_Name();
            String siteId = site.get_Id().toString();
            
            JSONObject jsonSite = new OrderedJSONObject();
            // Nodes are attached to their parent array before they are filled; this works because
            // the array holds the object reference, so later puts still appear in the output.
            jsonSites.add(jsonSite);
            jsonSite.put("name", siteName);
            jsonSite.put("id", siteId);
            jsonSite.put("class", Site.class.getName());
            jsonSite.put("value", "selectable");
            
            JSONArray jsonVirtualServersArray = new JSONArray();
            jsonSite.put("virtualServers", jsonVirtualServersArray);
            VirtualServerSet virtualServers = site.get_VirtualServers();
            Iterator itVirtualServers = virtualServers.iterator();
            while (itVirtualServers.hasNext()) {
                VirtualServer virtualServer = (VirtualServer) itVirtualServers.next();
                String virtualServerName = virtualServer.get_Name();
                String virtualServerId = virtualServer.get_Id().toString();

                JSONObject jsonVirtualServer = new OrderedJSONObject();
                jsonVirtualServersArray.add(jsonVirtualServer);
                jsonVirtualServer.put("name", virtualServerName);
                jsonVirtualServer.put("id", virtualServerId);
                jsonVirtualServer.put("class", VirtualServer.class.getName());
                jsonVirtualServer.put("value", "selectable");
                
                JSONArray serversArray = new JSONArray();
                jsonVirtualServer.put("servers", serversArray);
                ServerInstanceSet servers = virtualServer.get_ServerInstances();
                Iterator itServers = servers.iterator();
                while (itServers.hasNext()) {
                    ServerInstance server = (ServerInstance) itServers.next();
                    String serverName = server.get_Name();
                    String serverID = server.get_Id().toString();

                    JSONObject jsonServer = new OrderedJSONObject();
                    jsonServer.put("name", serverName);
                    jsonServer.put("id", serverID);
                    jsonServer.put("class", ServerInstance.class.getName());
                    jsonServer.put("value", "selectable");
                    serversArray.add(jsonServer);
                }
            }
        }
        
        // The response body is always a one-element array holding the domain node.
        JSONArray jsonTree = new JSONArray();
        jsonTree.add(jsonDomain);
        jsonTree.serialize();
        jsonTree.serialize(writer);
    }
    
    /**
     * Returns the symbolic name of the immediate superclass, not its Id, and null when the class
     * has no superclass.
     */
    private String getSuperClassId(Scope scope,String classId,PropertyFilter pf) {
        ClassDescription cd = Factory.ClassDescription.fetchInstance(scope, classId, pf);
        ClassDescription p = cd.get_SuperclassDescription();
        if( p == null ) return null;
        String cid = p.get_SymbolicName();
        return cid;
    }
    
    private void getVWVersion(Object vwVersion) throws IOException {
        // The argument must be a String; any other type throws ClassCastException before anything
        // is written to the response.
        VWVersion theVWVersion = new VWVersion( (String)vwVersion );
        JSONObject jobj = new JSONObject();
        jobj.put("IsolatedRegion", theVWVersion.getIsolatedRegion() );
        jobj.put("ServiceName", theVWVersion.getServiceName() );
        jobj.put("ConnectionPoint", theVWVersion.getConnectionPoint() );
        jobj.put("WorkClassId", theVWVersion.getWorkClassId() );
        jobj.put("WorkClassName", theVWVersion.getWorkClassName() );
        jobj.put("WorkSpaceId", theVWVersion.getWorkSpaceId() );
        jobj.put("VersionNumber", theVWVersion.getVersionNum() );
        jobj.serialize(response.getWriter());
    }
    
    /**
     * Definition-based twin of getSuperClassId: fetches the class definition in the given object
     * store and returns its superclass's symbolic name, or null at the top of the hierarchy.
     */
    private String getSuperClassDefinition(ObjectStore os,String classId,PropertyFilter pf) {
        ClassDefinition cd = Factory.ClassDefinition.fetchInstance(os, classId, null);
        ClassDefinition p = cd.get_SuperclassDefinition();
        if( p == null ) return null;
        String cid = p.get_SymbolicName();
        return cid;
    }
    
    /**
     * Walks up the superclass chain from classObjId and compares Ids, so the result is true when
     * superClassId is the class itself or any ancestor, and false once the chain ends.
     */
    private boolean isSubclassOf(String osId, String classObjId, Id superClassId) {
        ObjectStore os = Factory.ObjectStore.fetchInstance(getDomain(), new Id(osId), null);
        ClassDefinition cd = Factory.ClassDefinition.fetchInstance(os, classObjId, null);
        Id strClassId = superClassId;
    
        Id strSubClassId = cd.get_Id();
        if( strClassId.equals(strSubClassId) ) return true;

        try {
            ClassDefinition p = cd.get_SuperclassDefinition();
            while(p!=null) {
                strSubClassId = p.get_Id();
                if( strClassId.equals(strSubClassId) ) return true;
                p = p.get_SuperclassDefinition();
            }
        } catch(Exception ex) {
            // Failures while walking the chain are rethrown unchecked with the original exception
            // as the cause.
            throw new RuntimeException(ex);
        }
        return false;
    }
    
    /**
     * String forms of the Content Engine event class GUIDs, computed once when the class is
     * initialised.
     */
    private static String GUID_UpdateSecurityEvent = GuidConstants.Class_UpdateSecurityEvent.toString();
    private static String GUID_CustomEvent = GuidConstants.Class_CustomEvent.toString();
    private static String GUID_CheckinEvent = GuidConstants.Class_CheckinEvent.toString();
    private static String GUID_CheckoutEvent = GuidConstants.Class_CheckoutEvent.toString();
    private static String GUID_CancelCheckoutEvent = GuidConstants.Class_CancelCheckoutEvent.toString();
    private static String GUID_PromoteVersionEvent = GuidConstants.Class_PromoteVersionEvent.toString();
    private static String GUID_DemoteVersionEvent = GuidConstants.Class_DemoteVersionEvent.toString();
    private static String GUID_ChangeStateEvent = GuidConstants.Class_ChangeStateEvent.toString();
    private static String GUID_ClassifyCompleteEvent = GuidConstants.Class_ClassifyCompleteEvent.toString();
    private static String GUID_PublishRequestEvent = GuidConstants.Class_PublishRequestEvent.toString();
    private static String GUID_PublishCompleteEvent = GuidConstants.Class_PublishCompleteEvent.toString();
    
}
