/*
 * Handles an ad hoc request that either lists the components assigned to one site or moves chosen
 * components to a site. The "_Get" branch reads the site and walks the domain's virtual servers,
 * content caches, text search servers, rendition engine connections and database connections.
 * Under each database connection it also walks every object store's storage areas and storage
 * devices, and it builds one nested JSON tree rooted at the site, which it writes to the response.
 * The "_Set" branch takes the "class" and "id" pairs that tree emits and reassigns each named
 * object to the site, saving each one on its own. It reports either success or the collected error
 * messages.
 */
package com.fentanix.acce.mediator;

import com.fentanix.acce.ACCELogger;
import com.fentanix.api.admin.CmAdvancedStorageArea;
import com.fentanix.api.admin.CmDatabaseConnection;
import com.fentanix.api.admin.CmFileSystemStorageDevice;
import com.fentanix.api.admin.CmOpenStackStorageDevice;
import com.fentanix.api.admin.CmS3StorageDevice;
import com.fentanix.api.admin.CmTextSearchIndexArea;
import com.fentanix.api.admin.CmTextSearchServer;
import com.fentanix.api.admin.ContentCacheArea;
import com.fentanix.api.admin.DITARenditionEngineConnection;
import com.fentanix.api.admin.RenditionEngineConnection;
import com.fentanix.api.admin.Site;
import com.fentanix.api.admin.StorageArea;
import com.fentanix.api.admin.VirtualServer;
import com.fentanix.api.collection.CmDatabaseConnectionSet;
import com.fentanix.api.collection.CmTextSearchServerSet;
import com.fentanix.api.collection.ContentCacheAreaSet;
import com.fentanix.api.collection.DITARenditionEngineConnectionSet;
import com.fentanix.api.collection.IndependentObjectSet;
import com.fentanix.api.collection.IndexAreaSet;
import com.fentanix.api.collection.ObjectStoreSet;
import com.fentanix.api.collection.RenditionEngineConnectionSet;
import com.fentanix.api.collection.StorageAreaSet;
import com.fentanix.api.collection.VirtualServerSet;
import com.fentanix.api.constants.RefreshMode;
import com.fentanix.api.core.Domain;
import com.fentanix.api.core.Factory;
import com.fentanix.api.core.ObjectStore;
import com.fentanix.api.exception.EngineRuntimeException;
import com.fentanix.api.query.SearchSQL;
import com.fentanix.api.query.SearchScope;
import com.fentanix.api.util.Id;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;
import java.io.IOException;
import java.util.Iterator;

/**
 * Mediator whose request handling runs through moveSiteComponents; getDomain(), req and response
 * are inherited members it relies on for the domain connection, the session used in logging and
 * the output writer.
 */
public class P8AdHocAPICallMediator extends P8BaseMediator
{
    /**
     * The args value must be a JSONObject with an "operation" string. "_Get" also needs "siteId",
     * and "_Set" needs "siteId" plus a "components" array. When the operation matches neither,
     * nothing is written to the response. Output goes straight to the response writer, so an
     * IOException from it propagates to the caller.
     */
    private @SuppressWarnings("unchecked") void moveSiteComponents(Object args) throws IOException {
        JSONObject jsonArgs = (JSONObject) args;
        // Holds the messages of components whose update failed in "_Set"; it stays empty when
        // every component saved, and that emptiness decides between the error reply and the
        // success reply.
        String errorData = new String();
        String op = (String) jsonArgs.get("operation");
        // The match ignores case, so "_get" or "_GET" takes this branch as well.
        if (op.compareToIgnoreCase("_Get") == 0) {
            String siteId = (String) jsonArgs.get("siteId");
            Domain domain = getDomain();
            // fetchInstance with a null filter goes to the server so the site name can be read; an
            // unknown id raises EngineRuntimeException, which nothing here catches.
            Site site = Factory.Site.fetchInstance(domain, new Id(siteId), null);
            // Every tree node carries "name", "desc" and "value", and group nodes add a "children"
            // array. Leaf nodes add "id" and "class", where "class" is the fully qualified API
            // type name that "_Set" later matches on. OrderedJSONObject keeps keys in the order
            // they are put.
            JSONObject jsonSite = new OrderedJSONObject();
            jsonSite.put("root", "root");
            jsonSite.put("name", site.get_Name());
            jsonSite.put("desc", "MoveSiteComponents_Node_Site");
            jsonSite.put("id", siteId);
            jsonSite.put("class", Site.class.getName());
            jsonSite.put("value", "selectable");
            // Only group nodes that end up with at least one member are added here, so the root's
            // children list can be empty when the site owns nothing.
            JSONArray jsonChildren = new JSONArray();
            jsonSite.put("children", jsonChildren);

            // Virtual Servers
            VirtualServerSet vsSet = site.get_VirtualServers();
            // The group node is built before the loop and holds its children array by reference,
            // so entries added to jsonVSs later still appear inside jsonVSSet.
            JSONObject jsonVSSet = new OrderedJSONObject();
            jsonVSSet.put("name", VirtualServerSet.class.getName());
            jsonVSSet.put("desc", "MoveSiteComponents_Node_VirtualServerSet");
            jsonVSSet.put("value", "selectable");
            JSONArray jsonVSs = new JSONArray();
            jsonVSSet.put("children", jsonVSs);
            // Each virtual server's own site id is still compared with siteId, and only exact,
            // case-sensitive string matches of Id.toString() are kept.
            Iterator itVSSet = vsSet.iterator();
            while (itVSSet.hasNext()) {
                VirtualServer vs = (VirtualServer) itVSSet.next();
                Site vsSite = vs.get_Site();
                String vssId = vsSite.get_Id().toString();
                if (vssId.equals(siteId) == true) {
                    JSONObject jsonVS = new OrderedJSONObject();
                    // The entry is added to the array before its fields are filled; this works
                    // because the array holds the same object reference.
                    jsonVSs.add(jsonVS);
                    jsonVS.put("name", vs.get_Name());
                    jsonVS.put("id", vs.get_Id().toString());
                    jsonVS.put("class", VirtualServer.class.getName());
                    jsonVS.put("value", "selectable");
                }
            }
            // An empty group is left out, so the client never sees a branch with no children.
            if (jsonVSs.isEmpty() == false) {
                jsonChildren.add(jsonVSSet);
            }

            // Content Caches
            ContentCacheAreaSet ccaches = domain.get_ContentCacheAreas();
            JSONObject jsonCCSet = new OrderedJSONObject();
            jsonCCSet.put("name", ContentCacheAreaSet.class.getName());
            jsonCCSet.put("desc", "MoveSiteComponents_Node_ContentCacheAreaSet");
            jsonCCSet.put("value", "selectable");
            JSONArray jsonCCs = new JSONArray();
            jsonCCSet.put("children", jsonCCs);
            Iterator itCCacheSet = ccaches.iterator();
            while (itCCacheSet.hasNext()) {
                ContentCacheArea ccache = (ContentCacheArea) itCCacheSet.next();
                Site ccSite = ccache.get_Site();
                String ccsId = ccSite.get_Id().toString();
                if (ccsId.equals(siteId) == true) {
                    JSONObject jsonCC = new OrderedJSONObject();
                    jsonCCs.add(jsonCC);
                    // Content caches and the later components are labelled with their display
                    // name, whereas virtual servers use get_Name.
                    jsonCC.put("name", ccache.get_DisplayName());
                    jsonCC.put("id", ccache.get_Id().toString());
                    jsonCC.put("class", ContentCacheArea.class.getName());
                    jsonCC.put("value", "selectable");
                }
            }
            if (jsonCCs.isEmpty() == false) {
                jsonChildren.add(jsonCCSet);
            }

            // Full text search servces
            CmTextSearchServerSet txtServs = domain.get_TextSearchServers();
            JSONObject jsonCSSSet = new OrderedJSONObject();
            jsonCSSSet.put("name", CmTextSearchServerSet.class.getName());
            jsonCSSSet.put("desc", "MoveSiteComponents_Node_CmTextSearchServerSet");
            jsonCSSSet.put("value", "selectable");
            JSONArray jsonCSSs = new JSONArray();
            jsonCSSSet.put("children", jsonCSSs);
            Iterator itTXTServs = txtServs.iterator();
            while (itTXTServs.hasNext()) {
                CmTextSearchServer txtServ = (CmTextSearchServer) itTXTServs.next();
                Site tsSite = txtServ.get_Site();
                String tssId = tsSite.get_Id().toString();
                if (tssId.endsWith(siteId) == true) {
                    JSONObject jsonCSS = new OrderedJSONObject();
                    jsonCSSs.add(jsonCSS);
                    jsonCSS.put("name", txtServ.get_DisplayName());
                    jsonCSS.put("id", txtServ.get_Id().toString());
                    jsonCSS.put("class", CmTextSearchServer.class.getName());
                    jsonCSS.put("value", "selectable");
                }
            }
            // The text search group joins the tree only when at least one server was kept.
            if (jsonCSSs.isEmpty() == false) {
               jsonChildren.add(jsonCSSSet);
            }

            // P8 rendition engine connections
            JSONObject jsonRESet = new OrderedJSONObject();
            JSONArray jsonREs = new JSONArray();
            jsonRESet.put("name", RenditionEngineConnectionSet.class.getName());
            jsonRESet.put("desc", "MoveSiteComponents_Node_RenditionEngineConnectionSet");
            jsonRESet.put("value", "selectable");
            jsonRESet.put("children", jsonREs);
            RenditionEngineConnectionSet reSet = domain.get_RenditionEngineConnections();
            JSONObject jsonP8RESet = new OrderedJSONObject();
            // Both subgroups reuse the RenditionEngineConnectionSet class name as "name", so the
            // "desc" key is the only thing that tells the P8 subgroup from the DITA one.
            jsonP8RESet.put("name", RenditionEngineConnectionSet.class.getName());
            jsonP8RESet.put("desc", "MoveSiteComponents_Node_P8RenditionEngineConnectionSet");
            jsonP8RESet.put("value", "selectable");
            JSONArray jsonP8REs = new JSONArray();
            jsonP8RESet.put("children", jsonP8REs);
            Iterator itRESet = reSet.iterator();
            while (itRESet.hasNext()) {
                RenditionEngineConnection re = (RenditionEngineConnection) itRESet.next();
                Site reSite = re.get_Site();
                String resid = reSite.get_Id().toString();
                if (resid.equals(siteId) == true) {
                    JSONObject jsonRE = new OrderedJSONObject();
                    jsonP8REs.add(jsonRE);
                    jsonRE.put("name", re.get_DisplayName());
                    jsonRE.put("id", re.get_Id().toString());
                    jsonRE.put("class", RenditionEngineConnection.class.getName());
                    jsonRE.put("value", "selectable");
                }
            }
            if (jsonP8REs.isEmpty() == false) {
                jsonREs.add(jsonP8RESet);
            }

            // DITA rendition engine connections
            DITARenditionEngineConnectionSet ditareSet = domain.get_DITARenditionEngineConnections();
            JSONObject jsonDITARESet = new OrderedJSONObject();
            jsonDITARESet.put("name", RenditionEngineConnectionSet.class.getName());
            jsonDITARESet.put("desc", "MoveSiteComponents_Node_DITARenditionEngineConnectionSet");
            jsonDITARESet.put("value", "selectable");
            JSONArray jsonDITAREs = new JSONArray();
            jsonDITARESet.put("children", jsonDITAREs);
            Iterator itDITARESet = ditareSet.iterator();
            while (itDITARESet.hasNext()) {
                DITARenditionEngineConnection ditare = (DITARenditionEngineConnection) itDITARESet.next();
                Site ditareSite = ditare.get_Site();
                String ditaresid = ditareSite.get_Id().toString();
                if (ditaresid.equals(siteId) == true) {
                    JSONObject jsonRE = new OrderedJSONObject();
                    jsonDITAREs.add(jsonRE);
                    jsonRE.put("name", ditare.get_DisplayName());
                    jsonRE.put("id", ditare.get_Id().toString());
                    jsonRE.put("class", DITARenditionEngineConnection.class.getName());
                    jsonRE.put("value", "selectable");
                }
            }
            if (jsonDITAREs.isEmpty() == false) {
                jsonREs.add(jsonDITARESet);
            }
            // The parent group is attached when either subgroup has entries. For example, with no
            // P8 connections and one DITA connection for the site, the tree gets a rendition group
            // whose only child is the DITA subgroup.
            if ((jsonDITAREs.isEmpty() == false) ||
                (jsonP8REs.isEmpty() == false)) {
                jsonChildren.add(jsonRESet);
            }

            // Database connections, object stores, storage areas, and advanced storage
            CmDatabaseConnectionSet dbConns = domain.get_DatabaseConnections();
            JSONObject jsonDBCSet = new OrderedJSONObject();
            jsonDBCSet.put("name", CmDatabaseConnectionSet.class.getName());
            jsonDBCSet.put("desc", "MoveSiteComponents_Node_CmDatabaseConnectionSet");
            jsonDBCSet.put("value", "selectable");
            JSONArray jsonDBCs = new JSONArray();
            jsonDBCSet.put("children", jsonDBCs);
            // The storage groups form this hierarchy: Storage holds AdvancedStorage and
            // StorageAreaSet. AdvancedStorage holds AdvancedStorageAreas and
            // AdvancedStorageDevices, and the latter holds the OpenStack, S3 and file system
            // device groups. Each of these in turn holds one node per object store.
            JSONObject jsonStorage = new OrderedJSONObject();
            jsonStorage.put("name", "Storage");
            jsonStorage.put("desc", "MoveSiteComponents_Node_Storage");
            jsonStorage.put("value", "selectable");
            JSONArray jsonStores = new JSONArray();
            jsonStorage.put("children", jsonStores);
            JSONObject jsonAdvStorage = new OrderedJSONObject();
            jsonAdvStorage.put("name","AdvancedStorage");
            jsonAdvStorage.put("desc", "MoveSiteComponents_Node_AdvancedStorage");
            jsonAdvStorage.put("value", "selectable");
            JSONArray jsonAdvStores = new JSONArray();
            jsonAdvStorage.put("children", jsonAdvStores);
            JSONObject jsonASDSet = new OrderedJSONObject();
            jsonASDSet.put("name", "AdvancedStorageDevices");
            jsonASDSet.put("desc", "MoveSiteComponents_Node_AdvancedStorageDeviceSet");
            jsonASDSet.put("value", "selectable");
            JSONArray jsonASDs = new JSONArray();
            jsonASDSet.put("children", jsonASDs);
            JSONObject jsonOPDSet = new OrderedJSONObject();
            jsonOPDSet.put("name", "OpenStackDevices");
            jsonOPDSet.put("desc", "MoveSiteComponents_Node_OpenStackDeviceSet");
            jsonOPDSet.put("value", "selectable");
            JSONArray jsonOSOPDs = new JSONArray();
            jsonOPDSet.put("children", jsonOSOPDs);
            JSONObject jsonAS3DSet = new OrderedJSONObject();
            jsonAS3DSet.put("name", "AmazonS3Devices");
            jsonAS3DSet.put("desc", "MoveSiteComponents_Node_S3DeviceSet");
            jsonAS3DSet.put("value", "selectable");
            JSONArray jsonAS3Ds = new JSONArray();
            jsonAS3DSet.put("children", jsonAS3Ds);
            JSONObject jsonFSDSet = new OrderedJSONObject();
            jsonFSDSet.put("name", "FileSystemDevices");
            jsonFSDSet.put("desc", "MoveSiteComponents_Node_FileSystemDeviceSet");
            jsonFSDSet.put("value", "selectable");
            JSONArray jsonOSFSDs = new JSONArray();
            jsonFSDSet.put("children", jsonOSFSDs);
            JSONObject jsonASASet = new OrderedJSONObject();
            jsonASASet.put("name", "AdvancedStorageAreas");
            jsonASASet.put("desc", "MoveSiteComponents_Node_AdvancedStorageAreaSet");
            jsonASASet.put("value", "selectable");
            JSONArray jsonOSASAs = new JSONArray();
            jsonASASet.put("children", jsonOSASAs);
            JSONObject jsonSASet = new OrderedJSONObject();
            jsonSASet.put("name", StorageAreaSet.class.getName());
            jsonSASet.put("desc", "MoveSiteComponents_Node_StorageAreaSet");
            jsonSASet.put("value", "selectable");
            JSONArray jsonOSSAs = new JSONArray();
            jsonSASet.put("children", jsonOSSAs);
            // The object store scan below sits outside the connection's site check, so storage
            // under a connection at another site is still listed when the storage area or device
            // itself matches siteId.
            Iterator itDBConns = dbConns.iterator();
            while (itDBConns.hasNext()) {
                CmDatabaseConnection dbConn = (CmDatabaseConnection) itDBConns.next();
                Site dbSite = dbConn.get_Site();
                String sId = dbSite.get_Id().toString();
                if (sId.equals(siteId)) {
                    JSONObject jsonDBC = new OrderedJSONObject();
                    jsonDBCs.add(jsonDBC);
                    jsonDBC.put("name", dbConn.get_DisplayName());
                    jsonDBC.put("id", dbConn.get_Id().toString());
                    jsonDBC.put("class", CmDatabaseConnection.class.getName());
                    jsonDBC.put("value", "selectable");
                }
                ObjectStoreSet osSet = dbConn.get_ObjectStores();
                Iterator itOSSet = osSet.iterator();
                while (itOSSet.hasNext()) {
                    ObjectStore os = (ObjectStore) itOSSet.next();
                    Site osSite = os.get_Site();
                    String ossId = osSite.get_Id().toString();
                    if (ossId.equals(siteId)) {
                    }
                    // The object store display name labels each per-store node, so the same store
                    // name can appear under several storage groups.
                    String osName = os.get_DisplayName();

                    StorageAreaSet saSet = os.get_StorageAreas();
                    // Each object store gets two candidate nodes, one for plain storage areas and
                    // one for advanced ones; each is attached only if it receives at least one
                    // area.
                    JSONObject jsonOSSA = new OrderedJSONObject();
                    JSONArray jsonSAs = new JSONArray();
                    jsonOSSA.put("name", osName);
                    jsonOSSA.put("desc", "MoveSiteComponents_Node_ObjectStore_StorageAreas");
                    jsonOSSA.put("value", "selectable");
                    jsonOSSA.put("children", jsonSAs);
                    JSONObject jsonOSASA = new OrderedJSONObject();
                    JSONArray jsonASAs = new JSONArray();
                    jsonOSASA.put("name", osName);
                    jsonOSASA.put("desc", "MoveSiteComponents_Node_ObjectStore_AdvStorageAreas");
                    jsonOSASA.put("value", "selectable");
                    jsonOSASA.put("children", jsonASAs);
                    Iterator itSASet = saSet.iterator();
                    while (itSASet.hasNext()) {
                        StorageArea sa = (StorageArea) itSASet.next();
                        // The symbolic class name picks the list: exactly "CmAdvancedStorageArea"
                        // goes to the advanced list, and every other storage area class goes to
                        // the plain list, tagged with the StorageArea type name.
                        String className = sa.getClassName();
                        Site saSite = sa.get_Site();
                        String sasId = saSite.get_Id().toString();
                        if (sasId.endsWith(siteId)) {
                            JSONObject jsonSA;
                            if (className.compareTo("CmAdvancedStorageArea") == 0) {
                                jsonSA = new OrderedJSONObject();
                                jsonASAs.add(jsonSA);
                                jsonSA.put("name", sa.get_DisplayName());
                                jsonSA.put("id", sa.get_Id().toString());
                                // Storage areas and devices belong to an object store, so the
                                // entry records "osId"; "_Set" needs it to build the object store
                                // reference before it can reach the area.
                                jsonSA.put("osId", os.get_Id().toString());
                                jsonSA.put("class", CmAdvancedStorageArea.class.getName());
                                jsonSA.put("value", "selectable");
                            } else {
                                jsonSA = new OrderedJSONObject();
                                jsonSAs.add(jsonSA);
                                jsonSA.put("name", sa.get_DisplayName());
                                jsonSA.put("id", sa.get_Id().toString());
                                jsonSA.put("osId", os.get_Id().toString());
                                jsonSA.put("class", StorageArea.class.getName());
                                jsonSA.put("value", "selectable");
                            }
                        }
                    }
                    if (jsonSAs.isEmpty() == false) {
                        jsonOSSAs.add(jsonOSSA);
                    }
                    if (jsonASAs.isEmpty() == false) {
                        jsonOSASAs.add(jsonOSASA);
                    }

                    // Open Stack storage devices
                    SearchSQL sql = new SearchSQL("SELECT * FROM [CmOpenStackStorageDevice]");
                    SearchScope scope = new SearchScope(os);
                    @SuppressWarnings("rawtypes")
                    IndependentObjectSet result = scope.fetchObjects(sql, null, null, null);
                    Iterator itOPS = result.iterator();
                    // The per-store node is built only when the query returned rows, but it is
                    // attached only when at least one of those devices matched the site.
                    if (result.isEmpty() == false) {
                        JSONObject jsonOSOPD = new OrderedJSONObject();
                        JSONArray jsonOPDs = new JSONArray();
                        jsonOSOPD.put("name", osName);
                        jsonOSOPD.put("desc", "MoveSiteComponents_Node_ObjectStore_OpenStackDevices");
                        jsonOSOPD.put("value", "selectable");
                        jsonOSOPD.put("children", jsonOPDs);
                        while (itOPS.hasNext()) {
                            CmOpenStackStorageDevice opd = (CmOpenStackStorageDevice) itOPS.next();
                            Site opdSite = opd.get_Site();
                            String opdSId = opdSite.get_Id().toString();
                            if (opdSId.endsWith(siteId)) {
                                JSONObject jsonOPD = new OrderedJSONObject();
                                jsonOPDs.add(jsonOPD);
                                jsonOPD.put("name", opd.get_DisplayName());
                                jsonOPD.put("id", opd.get_Id().toString());
                                jsonOPD.put("osId", os.get_Id().toString());
                                jsonOPD.put("class", CmOpenStackStorageDevice.class.getName());
                                jsonOPD.put("value", "selectable");
                            }
                        }
                        if (jsonOPDs.isEmpty() == false) {
                            jsonOSOPDs.add(jsonOSOPD);
                        }
                    }

                    // Amazon S3 storage devices
                    sql = new SearchSQL("SELECT * FROM [CmS3StorageDevice]");
                    scope = new SearchScope(os);
                    @SuppressWarnings("rawtypes")
                    IndependentObjectSet result2 = scope.fetchObjects(sql, null, null, null);
                    Iterator itAS3 = result2.iterator();
                    if (result2.isEmpty() == false) {
                        JSONObject jsonAS3D = new OrderedJSONObject();
                        JSONArray jsonAAS3Ds = new JSONArray();
                        jsonAS3D.put("name", osName);
                        jsonAS3D.put("desc", "MoveSiteComponents_Node_ObjectStore_S3Devices");
                        jsonAS3D.put("value", "selectable");
                        jsonAS3D.put("children", jsonAAS3Ds);
                        while (itAS3.hasNext()) {
                            CmS3StorageDevice as3d = (CmS3StorageDevice) itAS3.next();
                            Site as3dSite = as3d.get_Site();
                            String opdSId = as3dSite.get_Id().toString();
                            if (opdSId.endsWith(siteId)) {
                                JSONObject jsonOAS3D = new OrderedJSONObject();
                                jsonAAS3Ds.add(jsonOAS3D);
                                jsonOAS3D.put("name", as3d.get_DisplayName());
                                jsonOAS3D.put("id", as3d.get_Id().toString());
                                jsonOAS3D.put("osId", os.get_Id().toString());
                                jsonOAS3D.put("class", CmS3StorageDevice.class.getName());
                                jsonOAS3D.put("value", "selectable");
                            }
                        }
                        if (jsonAAS3Ds.isEmpty() == false) {
                            jsonAS3Ds.add(jsonAS3D);
                        }
                    }

                    // File system storage devices
                    sql = new SearchSQL("SELECT * FROM [CmFileSystemStorageDevice]");
                    scope = new SearchScope(os);
                    @SuppressWarnings("rawtypes")
                    IndependentObjectSet result3 = scope.fetchObjects(sql, null, null, null);
                    Iterator itFSD = result3.iterator();
                    if (result3.isEmpty() == false) {
                        JSONObject jsonOSFSD = new OrderedJSONObject();
                        JSONArray jsonFSDs = new JSONArray();
                        jsonOSFSD.put("name", osName);
                        jsonOSFSD.put("desc", "MoveSiteComponents_Node_ObjectStore_FileSystemDevices");
                        jsonOSFSD.put("value", "selectable");
                        jsonOSFSD.put("children", jsonFSDs);
                        while (itFSD.hasNext()) {
                            CmFileSystemStorageDevice fsd = (CmFileSystemStorageDevice) itFSD.next();
                            Site fsdSite = fsd.get_Site();
                            String fsdSId = fsdSite.get_Id().toString();
                            if (fsdSId.endsWith(siteId)) {
                                JSONObject jsonFSD = new OrderedJSONObject();
                                jsonFSDs.add(jsonFSD);
                                jsonFSD.put("name", fsd.get_DisplayName());
                                jsonFSD.put("id", fsd.get_Id().toString());
                                jsonFSD.put("osId", os.get_Id().toString());
                                jsonFSD.put("class", CmFileSystemStorageDevice.class.getName());
                                jsonFSD.put("value", "selectable");
                            }
                        }
                        if (jsonFSDs.isEmpty() == false) {
                            jsonOSFSDs.add(jsonOSFSD);
                        }
                    }
                }
            }
            // Groups are attached bottom-up once all connections are scanned. Each parent's
            // emptiness check must come after its children are added: the jsonStores check further
            // down depends on the AdvancedStorage and StorageAreaSet additions that come before
            // it.
            if (jsonDBCs.isEmpty() == false) {
                jsonChildren.add(jsonDBCSet);
            }
            // Advanced storage areas from all object stores are gathered under one
            // AdvancedStorageAreas node, which is the first child of AdvancedStorage when present.
            if (jsonOSASAs.isEmpty() == false) {
                jsonAdvStores.add(jsonASASet);
            }
            // The three device groups are added in a fixed order, OpenStack then S3 then file
            // system, and that order is how they appear under AdvancedStorageDevices.
            if (jsonOSOPDs.isEmpty() == false) {
                jsonASDs.add(jsonOPDSet);
            }
            if (jsonAS3Ds.isEmpty() == false) {
                jsonASDs.add(jsonAS3DSet);
            }
            if (jsonOSFSDs.isEmpty() == false) {
                jsonASDs.add(jsonFSDSet);
            }
            // The device set joins AdvancedStorage when any device kind has entries. For example,
            // a single matching S3 device yields Storage, then AdvancedStorage, then
            // AdvancedStorageDevices, then AmazonS3Devices, then the store node, then the device.
            if ((jsonOSOPDs.isEmpty() == false) ||
                (jsonOSFSDs.isEmpty() == false) ||
                (jsonAS3Ds.isEmpty() == false)) {
                jsonAdvStores.add(jsonASDSet);
            }
            // AdvancedStorage is attached when there are advanced areas or any device. This
            // repeats the same three device checks, plus the area check, rather than testing
            // jsonASDs.
            if ((jsonOSASAs.isEmpty() == false) ||
                (jsonOSOPDs.isEmpty() == false) ||
                (jsonOSFSDs.isEmpty() == false) ||
                (jsonAS3Ds.isEmpty() == false)) {
                jsonStores.add(jsonAdvStorage);
            }
            // Plain storage areas are added after AdvancedStorage, so when both exist the Storage
            // node lists AdvancedStorage first.
            if (jsonOSSAs.isEmpty() == false) {
                jsonStores.add(jsonSASet);
            }
            if (jsonStores.isEmpty() == false) {
                jsonChildren.add(jsonStorage);
            }

            // Convert the object tree to JSON and send it as the response,
            // with the site as the only element of the array.
            JSONArray jsonTree = new JSONArray();
            jsonTree.add(jsonSite);
            jsonTree.serialize();
            // The response body is a JSON array holding the single site node, written to the
            // response writer.
            jsonTree.serialize(response.getWriter());
        } else if (op.compareToIgnoreCase("_Set") == 0) {
            Domain domain = getDomain();
            String siteId = (String) jsonArgs.get("siteId");
            // getInstance makes a site reference without a server round trip, which is enough
            // because the site is only used as the new value for set_Site.
            Site site = Factory.Site.getInstance(domain, new Id(siteId));
            // Each component is an object with "class" and "id" and an optional "osId". "class"
            // must equal a fully qualified type name exactly as "_Get" emits it, otherwise no
            // branch matches and the component is skipped with no error.
            JSONArray components = (JSONArray) jsonArgs.get("components");
            Iterator it = components.iterator();
            while (it.hasNext()) {
                JSONObject component = (JSONObject) it.next();
                String cls = (String) component.get("class");
                String id = (String) component.get("id");
                @SuppressWarnings("unused")
                String name = (String) component.get("name");
                ObjectStore os = null;
                // Only storage areas and devices carry "osId"; for other components os stays null,
                // and the branches for those components never use it.
                String osId = (String) component.get("osId");
                if (osId != null) {
                    os = Factory.ObjectStore.getInstance(domain, new Id(osId));
                }
                // Each component is saved inside its own try, so a failed save is recorded and the
                // loop goes on with the rest; earlier successful saves stay in place.
                try {
                    if (cls.equals(VirtualServer.class.getName())) {
                        VirtualServer vs = Factory.VirtualServer.getInstance(domain, new Id(id));
                        vs.set_Site(site);
                        // NO_REFRESH saves the site change without reading property values back,
                        // since nothing further is read from the object.
                        vs.save(RefreshMode.NO_REFRESH);
                    } else if (cls.equals(ContentCacheArea.class.getName())) {
                        ContentCacheArea cca = Factory.ContentCacheArea.getInstance(domain, new Id(id));
                        cca.set_Site(site);
                        cca.save(RefreshMode.NO_REFRESH);
                    } else if (cls.equals(CmTextSearchServer.class.getName())) {
                        CmTextSearchServer css = Factory.CmTextSearchServer.getInstance(domain, new Id(id));
                        css.set_Site(site);
                        // For text search servers the affinity group is cleared in the same save
                        // as the site change.
                        css.set_AffinityGroup(null);
                        css.save(RefreshMode.NO_REFRESH);
                    } else if (cls.equals(RenditionEngineConnection.class.getName())) {
                        RenditionEngineConnection re = Factory.RenditionEngineConnection.getInstance(domain, new Id(id));
                        re.set_Site(site);
                        re.save(RefreshMode.NO_REFRESH);
                    } else if (cls.equals(DITARenditionEngineConnection.class.getName())) {
                        DITARenditionEngineConnection ditare = Factory.DITARenditionEngineConnection.getInstance(domain, new Id(id));
                        ditare.set_Site(site);
                        ditare.save(RefreshMode.NO_REFRESH);
                    } else if (cls.equals(CmDatabaseConnection.class.getName())) {
                        CmDatabaseConnection dbc = Factory.CmDatabaseConnection.getInstance(domain, new Id(id));
                        dbc.set_Site(site);
                        // REFRESH brings property values back after the save. The object came from
                        // getInstance with nothing fetched, and the loop below reads its object
                        // stores from it.
                        dbc.save(RefreshMode.REFRESH);

                        // Object stores, index areas
                        ObjectStoreSet osSet = dbc.get_ObjectStores();
                        Iterator itOSSet = osSet.iterator();
                        while (itOSSet.hasNext()) {
                            // The os variable is reused here for each store of the connection, so
                            // the "osId" given for this component is not used in this branch.
                            os = (ObjectStore) itOSSet.next();
                            os.get_Site();
                            // Every index area of every object store on the moved connection is
                            // assigned to the same site, with its affinity group cleared, and each
                            // is saved separately.
                            IndexAreaSet iaSet = os.get_IndexAreas();
                            Iterator itIdx = iaSet.iterator();
                            while (itIdx.hasNext()) {
                                CmTextSearchIndexArea  ia = (CmTextSearchIndexArea) itIdx.next();
                                ia.set_Site(site);
                                ia.set_AffinityGroup(null);
                                ia.save(RefreshMode.NO_REFRESH);
                            }


                        }
                    } else if (cls.equals(CmAdvancedStorageArea.class.getName())) {
                        // Advanced storage areas and the three device kinds are fetched from the
                        // object store with a server round trip, while plain storage areas use
                        // getInstance. Both need the os built from "osId".
                        CmAdvancedStorageArea sa = Factory.CmAdvancedStorageArea.fetchInstance(os, new Id(id), null);
                        sa.set_Site(site);
                        sa.save(RefreshMode.NO_REFRESH);
                    } else if (cls.equals(StorageArea.class.getName())) {
                        StorageArea sa = Factory.StorageArea.getInstance(os, new Id(id));
                        sa.set_Site(site);
                        sa.save(RefreshMode.NO_REFRESH);
                    } else if (cls.equals(CmOpenStackStorageDevice.class.getName())) {
                        CmOpenStackStorageDevice opd = Factory.CmOpenStackStorageDevice.fetchInstance(os, new Id(id), null);
                        opd.set_Site(site);
                        opd.save(RefreshMode.NO_REFRESH);
                    } else if (cls.equals(CmS3StorageDevice.class.getName())) {
                        CmS3StorageDevice as3d = Factory.CmS3StorageDevice.fetchInstance(os, new Id(id), null);
                        as3d.set_Site(site);
                        as3d.save(RefreshMode.NO_REFRESH);
                    } else if (cls.equals(CmFileSystemStorageDevice.class.getName())) {
                        CmFileSystemStorageDevice fsd = Factory.CmFileSystemStorageDevice.fetchInstance(os, new Id(id), null);
                        fsd.set_Site(site);
                        fsd.save(RefreshMode.NO_REFRESH);
                    }
                } catch (EngineRuntimeException e) {
                    // The failure is logged against the session, and its message is appended with
                    // a blank line after it. For example, two failures "A" and "B" give
                    // "A\n\nB\n\n".
                    ACCELogger.logInfo(this, "moveSiteComponents_Set", req.getSession(), e.getMessage());
                    errorData += e.getMessage() + "\n\n";
                }
            }

            // The reply is {"hasError":true,"errorData":...} if any component failed, otherwise
            // {"data":"success"}. An error reply can still follow a partial move, since components
            // before and after the failure were saved.
            JSONObject ret = new JSONObject();
            if (errorData.length() > 0) {
                ret.put("hasError", true);
                ret.put("errorData", errorData);
            } else {
                ret.put("data", "success");
            }
            ret.serialize(response.getWriter());
        }
    }
}
