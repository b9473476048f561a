/*
 * Handles single-object requests against the content engine: fetching, saving, creating and
 * deleting one instance, chosen by the "request" key of the incoming JSON. Fetch and create both
 * build an engine object and write it out through the engine's own JSON token serializer. The
 * serialized text is then re-parsed as ordered JSON before it reaches the servlet response. Save
 * rebuilds an object from client JSON through the engine deserializer, attaches pending actions,
 * marks which properties are dirty and saves with refresh. Delete looks the object up, queues a
 * Delete action and saves without refresh. All paths share the request, response and lookup
 * helpers inherited from the base mediator.
 */
package com.fentanix.acce.mediator;

import com.fentanix.acce.ACCELogger;
import com.fentanix.acce.AcceConstant;
import com.fentanix.acce.serialization.ExceptionSerializer;
import com.fentanix.acce.serialization.P8PropertyCallContext;
import com.fentanix.acce.serialization.P8PropertySerializationContext;
import com.fentanix.acce.serialization.PropertyFilterSerializer;
import com.fentanix.api.action.ChangeClass;
import com.fentanix.api.action.ChangeState;
import com.fentanix.api.action.Checkin;
import com.fentanix.api.action.Checkout;
import com.fentanix.api.action.Create;
import com.fentanix.api.action.Delete;
import com.fentanix.api.action.DemoteVersion;
import com.fentanix.api.action.Freeze;
import com.fentanix.api.action.PendingAction;
import com.fentanix.api.action.PromoteVersion;
import com.fentanix.api.collection.DependentObjectList;
import com.fentanix.api.collection.EngineCollection;
import com.fentanix.api.constants.AutoUniqueName;
import com.fentanix.api.constants.DefineSecurityParentage;
import com.fentanix.api.constants.LifecycleChangeFlags;
import com.fentanix.api.constants.RefreshMode;
import com.fentanix.api.constants.ReservationType;
import com.fentanix.api.core.Domain;
import com.fentanix.api.core.EngineObject;
import com.fentanix.api.core.Factory;
import com.fentanix.api.core.IndependentObject;
import com.fentanix.api.core.IndependentlyPersistableObject;
import com.fentanix.api.core.ObjectStore;
import com.fentanix.api.exception.EngineRuntimeException;
import com.fentanix.api.property.Properties;
import com.fentanix.api.property.Property;
import com.fentanix.api.property.PropertyDependentObjectList;
import com.fentanix.api.property.PropertyFilter;
import com.fentanix.api.util.Id;
import com.fentanix.apiimpl.constants.ListMode;
import com.fentanix.apiimpl.core.ListImpl;
import com.fentanix.apiimpl.core.ObjectReferenceBase;
import com.fentanix.apiimpl.property.PropertyImpl;
import com.fentanix.apiimpl.wsi.serialization.Deserializer;
import com.fentanix.apiimpl.wsi.serialization.DeserializerContext;
import com.fentanix.apiimpl.wsi.serialization.Serializer;
import com.fentanix.apiimpl.wsi.serialization.SerializerContext;
import com.fentanix.apiimpl.wsi.serialization.TokenReaderJson;
import com.fentanix.apiimpl.wsi.serialization.TokenWriterJson;
import com.fentanix.apiimpl.wsi.serialization.core.EngineObjectSerialization;
import com.fentanix.apiimpl.wsi.serialization.operation.GetObjectsResponseSerialization;
import com.fentanix.apiimpl.wsi.serialization.property.PropertyDeserializerCall;
import com.ibm.ecm.extension.PluginServiceCallbacks;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.json.java.OrderedJSONObject;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.http.HttpServletResponse;

/**
 * Holds no fields of its own. Every method reads the parsed request JSON and writes to the servlet
 * response held by P8BaseMediator, and resolves domains, object stores and objects through that
 * base class's helpers.
 */
public class P8InstanceMediator extends P8BaseMediator {

	/**
	 * Only passes the plugin callbacks, parsed request and servlet response to the base class,
	 * which keeps them for the execute methods.
	 */
	public P8InstanceMediator(PluginServiceCallbacks callbacks, JSONObject request, HttpServletResponse response) {
		super(callbacks, request, response);
	}

	/**
	 * Dispatches on the "request" string through AcceServiceType.fromString. A service type
	 * without a case here falls to default and returns without writing any response body.
	 */
	@Override
	public void execute() throws IOException, ClassNotFoundException, SecurityException, NoSuchMethodException,
			IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		String type = (String) request.get("request");
		AcceConstant.AcceServiceType stype = AcceConstant.AcceServiceType.fromString(type);

		switch (stype) {
		case FETCH_INSTANCE:
			executeGet();
			break;
		case SAVE_INSTANCE:
			executeSave();
			break;
		case CREATE_INSTANCE:
			executeCreate();
			break;
		case DELETE_INSTANCE:
			executeDelete();
			break;
		default:
			break;
		}
	}

	/**
	 * Fetches one object identified by classId, objectId and objectStore in SourceSpecification,
	 * optionally narrowed by a client-supplied property filter, and writes it as JSON.
	 */
	public void executeGet() throws IOException, ClassNotFoundException, SecurityException, NoSuchMethodException,
			IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		ACCELogger.logEntry(this, "executeGet", getSession());
		JSONObject sourceSpec = (JSONObject) request.get("SourceSpecification");
		String type = (String) sourceSpec.get("type");
		String classId = (String) sourceSpec.get("classId");
		String objectId = (String) sourceSpec.get("objectId");
		String objectstore = (String) sourceSpec.get("objectStore");
		EngineObject eo = null;

		// The filter is optional; when the request carries no PropertyFilter, null is passed to
		// getIPO.
		Object f = request.get("PropertyFilter");
		PropertyFilter filter = null;
		if (f != null) {
			// The serializer is built from the same JSON object it then converts, so the filter
			// JSON is handed in twice.
			PropertyFilterSerializer ps = new PropertyFilterSerializer((JSONObject) f);
			filter = ps.fromJson(null, f);
		}

		IndependentObject ipo;
		// Only a lookup failure is reported in-band: the EngineRuntimeException is serialized as a
		// JSON error body. The method returns early, so logExit is not reached on this path.
		try {
			ipo = getIPO(classId, objectId, objectstore, filter, true);
		} catch (EngineRuntimeException e) {
			ACCELogger.logError(this, "executeGet", req, e.getMessage(), e);
			ExceptionSerializer se = new ExceptionSerializer();
			se.setThrowabe(e);
			JSONObject j = (JSONObject) se.toJson(null, e);
			j.serialize(response.getWriter());
			return;
		}

		try {

			// Output goes to an in-memory StringWriter first, so the finished token stream can be
			// parsed as a whole into an OrderedJSONObject before anything is written to the
			// response.
			StringWriter writer = new StringWriter();
			TokenWriterJson tokenWriter = new TokenWriterJson(writer, "fetchInstance");

			SerializerContext sCtx = null;
			Serializer ser = GetObjectsResponseSerialization.ENGINE_OBJECT;
			// The engine's web-service serializer takes a namespace string; this fetch path uses
			// the SOAP wsdl namespace, while getEngineObjectFromJson reads with the MTOM one.
			sCtx = new SerializerContext(false, "http://www.fentanix.com/ns/fnce/2006/11/ws/SOAP/wsdl", tokenWriter, false);
			// Sorting properties makes the key order of the returned object stable from one fetch
			// to the next.
			sCtx.setShouldSortProperties(true);

			// The order matters: startDocument must come before serialize, and endDocument, flush
			// and close must all run before writer.toString(). Otherwise the text parsed below
			// would be an incomplete JSON document.
			tokenWriter.startDocument();
			ser.serialize(ipo, sCtx);
			tokenWriter.endDocument();
			tokenWriter.flush();
			tokenWriter.close();

			PrintWriter out = response.getWriter();

			// Parsing into OrderedJSONObject keeps the key order the serializer produced, which a
			// plain JSONObject would not guarantee.
			JSONObject jresp = OrderedJSONObject.parse(writer.toString());
			jresp.serialize(out);
		} catch (EngineRuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		ACCELogger.logExit(this, "executeGet", getSession());
	}

	// walks the property path in names, consuming one segment per level
	private Property findProperty(Object target, ArrayList names) throws ClassNotFoundException {

		// last segment: the property itself
		if (names.size() == 1) {
			// Only an EngineObject can supply the final Property. A collection or any other type
			// in last position raises a RuntimeException naming its class.
			if (target instanceof EngineObject) {
				return ((EngineObject) target).getProperties().get((String) names.get(0));
			} else {
				throw new RuntimeException("unexpected object: classname=" + target.getClass().getName());
			}
		}

		// size >= 2
		if (target instanceof EngineObject) {
			// Descends into the object-valued property named by the head segment, then recurses
			// with the shorter path.
			target = ((EngineObject) target).getProperties().getObjectValue((String) names.get(0));
			names.remove(0);
			return findProperty(target, names);
		} else if (target instanceof EngineCollection) {

			boolean useSymbolicName = true;
			int index = -1;
			try {
				// A segment that parses as an int selects by position. A segment that fails to
				// parse becomes -1, and so does any negative number, so both go to the name/class
				// search below.
				index = Integer.parseInt((String) names.get(0));
			} catch (Exception e) {
				index = -1;
			}
			if (index < 0) {
				String symbolicName = null;
				Class clazz = null;
				// A segment containing '.' is loaded as a class name with Class.forName and
				// matched with isInstance. Otherwise it is compared with each item's SymbolicName
				// string property. A class name that cannot be loaded throws
				// ClassNotFoundException out of this method.
				if (((String) names.get(0)).contains(".")) {
					useSymbolicName = false;
					clazz = Class.forName((String) names.get(0));
				} else {
					symbolicName = (String) names.get(0);
				}

				Iterator it = ((EngineCollection) target).iterator();
				Object item = null;
				boolean found = false;

				while (it.hasNext()) {
					item = it.next();
					// The first matching item wins; later items with the same SymbolicName or
					// class are never examined.
					if ((useSymbolicName && symbolicName.equals(((EngineObject) item).getProperties().getStringValue("SymbolicName"))) || ((!useSymbolicName && clazz.isInstance(item)))) {
						found = true;
						break;
					}
				}

				if (!found) {
					throw new RuntimeException("cannot find object in collection using criteria : " + (String) names.get(0));
				}
				names.remove(0);
				return findProperty(item, names);
			} else {
				// fetch the index-th item
				Iterator it = ((EngineCollection) target).iterator();
				Object item = null;
				int i = 0;
				boolean found = false;

				// Counts items until the requested position is reached. When the index is past the
				// end, i ends equal to the collection size: with 3 items and index 5, the loop
				// exits with i=3, and the message reports 3 items.
				while (it.hasNext()) {
					item = it.next();
					if (i == index) {
						found = true;
						break;
					}

					i++;
				}

				if (!found) {
					throw new RuntimeException("cannot find object in collection. collection has " + i + " items " + " and supplied index=" + index);
				}
				names.remove(0);
				return findProperty(item, names);
			}

		} else {
			throw new RuntimeException("findProperty is not implemented for classname=" + target.getClass().getName());
		}

	}

	/**
	 * Rebuilds the object from "data" with its pending actions and dirty markings, optionally
	 * applies action properties, then persists it and replies with {"data":"success"}. Engine
	 * errors from save propagate to the caller.
	 */
	public void executeSave() throws IOException, ClassNotFoundException {
		JSONObject data = (JSONObject) request.get("data");
		JSONArray pas = (JSONArray) request.get("pendingActions");
		JSONArray da = (JSONArray) request.get("dirtyProps");
		IndependentlyPersistableObject ipo = getEngineObjectFromJson(data, pas, da);
		// Only multipart requests carry actionProperties. Each entry is applied through a fresh
		// serialization context whose call context holds this mediator and the current object. The
		// returned object replaces ipo, so the entries apply in array order and each sees the
		// result of the one before.
		if (isMultipartRequest()) {
			JSONArray actionProps = (JSONArray) request.get("actionProperties");
			if (actionProps != null) {
				for (Iterator it = actionProps.iterator(); it.hasNext();) {
					JSONObject actionProp = (JSONObject) it.next();
					P8PropertySerializationContext context = new P8PropertySerializationContext();
					context.setCallContext(new P8PropertyCallContext(this, ipo));
					ipo = (IndependentlyPersistableObject) context.serialize(actionProp);
				}
			}
		}

		// Save runs only after all pending actions and dirty flags are in place. REFRESH asks the
		// engine to return the saved state on the same object.
		ipo.save(RefreshMode.REFRESH);

		JSONObject ret = new JSONObject();
		ret.put("data", "success");
		returnResponse(ret);
	}

	/**
	 * Creates a new, unsaved engine object through a Factory nested class and returns it
	 * serialized as JSON; no save call is made here. Any failure, checked or engine, leaves the
	 * method as a RuntimeException.
	 */
	public void executeCreate() throws IOException, ClassNotFoundException, SecurityException, NoSuchMethodException,
			IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		try {
			JSONObject sourceSpec = (JSONObject) request.get("SourceSpecification");
			String type = (String) sourceSpec.get("type");
			Boolean isIPO = (Boolean) sourceSpec.get("isIPO");

			// Only the "createInstance" operation type is accepted. Any other value, including a
			// missing one, is rejected before the factory is examined.
			if (!"createInstance".equals(type)) {
				throw new UnsupportedOperationException("unknow create operation, type=" + type);
			}
			String factory = (String) sourceSpec.get("factory");
			Object created = null;

			// the factory name's last '.' becomes '$' to address the nested factory class
			int index = factory.lastIndexOf('.');
			String factoryOwner = factory.substring(0, index);
			String factoryName = factory.substring(index + 1);
			factory = factoryOwner + "$" + factoryName;
			Class factoryClass = Class.forName(factory);
			Method createInstance = null;

			// The nested class's simple name, such as "Document", selects a hand-written
			// createInstance call below. Names not listed fall through to the reflective branches
			// at the end of the chain.
			String sname = factoryClass.getSimpleName();
			if ("ObjectStore".equals(sname)) {
				JSONObject extra = (JSONObject) sourceSpec.get("extraArgs");
				// The admin and user JSON arrays are copied into String[]; both keys must be
				// present in extraArgs. A schema script is passed only when it is non-null and
				// non-empty; otherwise the three-argument overload is used.
				String[] admins = (String[]) ((JSONArray) extra.get("adminArray")).toArray(new String[((JSONArray) extra.get("adminArray")).size()]);
				String[] users = (String[]) ((JSONArray) extra.get("userArray")).toArray(new String[((JSONArray) extra.get("userArray")).size()]);
				String schemaScript = (String) extra.get("schemaScript");
				if (schemaScript != null && !"".equals(schemaScript))
					created = Factory.ObjectStore.createInstance(getDomain(), admins, users, schemaScript);
				else
					created = Factory.ObjectStore.createInstance(getDomain(), admins, users);

			} else if ("someother class".equals(sname)) {

			} else if ("AccessPermission".equals(sname)) {
				created = Factory.AccessPermission.createInstance();
			} else if ("ApplicationSecurityTemplate".equals(sname)) {
				created = Factory.ApplicationSecurityTemplate.createInstance();
			} else if ("CmAuditingConfiguration".equals(sname)) {
				created = Factory.CmAuditingConfiguration.createInstance();
			} else if ("CmContentConversionAction".equals(sname)) {
				String parentId = (String) sourceSpec.get("parentId");
				// The parentId is resolved to an ObjectStore through the base class. The (String)
				// null cast picks the overload taking a String class id, since a bare null could
				// match more than one createInstance signature.
				created = Factory.CmContentConversionAction.createInstance(getObjectStore(parentId), (String) null);
			} else if ("CmContentConversionSettings".equals(sname)) {
				String parentId = (String) sourceSpec.get("parentId");
				created = Factory.CmContentConversionSettings.createInstance(getObjectStore(parentId), (String) null);
			} else if ("CmCustomSweepJob".equals(sname)) {
				// Custom sweep jobs and policies take their class id from extraArgs rather than
				// passing null, so extraArgs must be present for these types.
				String parentId = (String) sourceSpec.get("parentId");
				JSONObject extra = (JSONObject) sourceSpec.get("extraArgs");
				String classId = (String) extra.get("classId");
				created = Factory.CmCustomSweepJob.createInstance(getObjectStore(parentId), classId);
			} else if ("CmCustomSweepPolicy".equals(sname)) {
				String parentId = (String) sourceSpec.get("parentId");
				JSONObject extra = (JSONObject) sourceSpec.get("extraArgs");
				String classId = (String) extra.get("classId");
				created = Factory.CmCustomSweepPolicy.createInstance(getObjectStore(parentId), classId);
			} else if ("CmDelegatedAccessPermission".equals(sname)) {
				created = Factory.CmDelegatedAccessPermission.createInstance();
			} else if ("CmProcessEngineConfiguration".equals(sname)) {
				created = Factory.CmProcessEngineConfiguration.createInstance();
			} else if ("CmSweepAction".equals(sname)) {
				String parentId = (String) sourceSpec.get("parentId");
				created = Factory.CmSweepAction.createInstance(getObjectStore(parentId), (String) null);
			} else if ("CmSweepConfiguration".equals(sname)) {
				created = Factory.CmSweepConfiguration.createInstance();
			} else if ("CmTextSearchAffinityGroup".equals(sname)) {
				// Domain-scoped objects like this one get a freshly generated Id on every call, so
				// two create requests never share an id.
				created = Factory.CmTextSearchAffinityGroup.createInstance(getDomain(), Id.createId());
			} else if ("CmTextSearchConfiguration".equals(sname)) {
				created = Factory.CmTextSearchConfiguration.createInstance();
			} else if ("ContentCacheArea".equals(sname)) {
				created = Factory.ContentCacheArea.createInstance(getDomain(), Id.createId());
			} else if ("ContentCacheConfiguration".equals(sname)) {
				created = Factory.ContentCacheConfiguration.createInstance();
			} else if ("ContentConfiguration".equals(sname)) {
				created = Factory.ContentConfiguration.createInstance();
			} else if ("PublishingConfiguration".equals(sname)) {
				created = Factory.PublishingConfiguration.createInstance();
			} else if ("ReplicationConfiguration".equals(sname)) {
				created = Factory.ReplicationConfiguration.createInstance();
			} else if ("ServerCacheConfiguration".equals(sname)) {
				created = Factory.ServerCacheConfiguration.createInstance();
			} else if ("TraceLoggingConfiguration".equals(sname)) {
				created = Factory.TraceLoggingConfiguration.createInstance();
			} else if ("Document".equals(sname)) {
				// For documents, id, versionSeriesId and reservationType are all optional and each
				// becomes null when absent. reservationType arrives as a decimal string and is
				// mapped to the enum through getInstanceFromInt.
				String parentId = (String) sourceSpec.get("parentId");
				ObjectStore os = getObjectStore(parentId);
				JSONObject extra = (JSONObject) sourceSpec.get("extraArgs");
				String classId = (String) extra.get("classId");
				String id = (String) extra.get("id");
				String vid = (String) extra.get("versionSeriesId");
				String rtype = (String) extra.get("reservationType");
				ReservationType rt = null;
				if (rtype != null) {
					rt = ReservationType.getInstanceFromInt(Integer.parseInt(rtype));
				}
				created = Factory.Document.createInstance(os, classId, id == null ? null : new Id(id), vid == null ? null : new Id(vid), rt);
			} else if ("Folder".equals(sname)) {
				String parentId = (String) sourceSpec.get("parentId");
				ObjectStore os = getObjectStore(parentId);
				JSONObject extra = (JSONObject) sourceSpec.get("extraArgs");
				String classId = (String) extra.get("classId");
				String id = (String) extra.get("id");
				// With no id, the two-argument overload is used and no explicit id is supplied;
				// with an id, it is wrapped in an Id and passed along.
				if (id == null) {
					created = Factory.Folder.createInstance(os, classId);
				} else {
					created = Factory.Folder.createInstance(os, classId, id == null ? null : new Id(id));
				}
			} else if ("CustomObject".equals(sname)) {
				String parentId = (String) sourceSpec.get("parentId");
				ObjectStore os = getObjectStore(parentId);
				JSONObject extra = (JSONObject) sourceSpec.get("extraArgs");
				String classId = (String) extra.get("classId");
				String id = (String) extra.get("id");

				// Same id handling as for folders: a missing id selects the overload without one.
				if (id == null) {
					created = Factory.CustomObject.createInstance(os, classId);
				} else {
					created = Factory.CustomObject.createInstance(os, classId, id == null ? null : new Id(id));
				}

			} else if ("FileStorageArea".equals(sname)) {
				String parentId = (String) sourceSpec.get("parentId");
				created = Factory.FileStorageArea.createInstance(getObjectStore(parentId), (String) null);
			} else if ("DocumentClassificationAction".equals(sname)) {
				String parentId = (String) sourceSpec.get("parentId");
				created = Factory.DocumentClassificationAction.createInstance(getObjectStore(parentId), (String) null);
			} else if ("DocumentLifecyclePolicy".equals(sname)) {
				String parentId = (String) sourceSpec.get("parentId");
				created = Factory.DocumentLifecyclePolicy.createInstance(getObjectStore(parentId), (String) null);
			} else if ("CmSearchFunctionDefinition".equals(sname)) {
				String parentId = (String) sourceSpec.get("parentId");
				created = Factory.CmSearchFunctionDefinition.createInstance(getObjectStore(parentId), (String) null);
			} else if ("DocumentState".equals(sname)) {
				String parentId = (String) sourceSpec.get("parentId");
				created = Factory.DocumentState.createInstance(getObjectStore(parentId));
			} else if ("CmChangePreprocessorAction".equals(sname)) {
				String parentId = (String) sourceSpec.get("parentId");
				created = Factory.CmChangePreprocessorAction.createInstance(getObjectStore(parentId), (String) null);
			} else if ("DocumentLifecycleAction".equals(sname)) {
				String parentId = (String) sourceSpec.get("parentId");
				created = Factory.DocumentLifecycleAction.createInstance(getObjectStore(parentId), (String) null);
			} else if ("EventAction".equals(sname)) {
				String parentId = (String) sourceSpec.get("parentId");
				created = Factory.EventAction.createInstance(getObjectStore(parentId), (String) null);
			} else if ("WorkflowEventAction".equals(sname)) {
				String parentId = (String) sourceSpec.get("parentId");
				created = Factory.WorkflowEventAction.createInstance(getObjectStore(parentId), (String) null);
			} else if ("ChoiceList".equals(sname)) {
				String parentId = (String) sourceSpec.get("parentId");
				created = Factory.ChoiceList.createInstance(getObjectStore(parentId), (String) null);
			} else if ("Choice".equals(sname)) {
				String parentId = (String) sourceSpec.get("parentId");
				created = Factory.Choice.createInstance(getObjectStore(parentId));
			} else if ("CmAdvancedStorageArea".equals(sname)) {
				String parentId = (String) sourceSpec.get("parentId");
				created = Factory.CmAdvancedStorageArea.createInstance(getObjectStore(parentId), (String) null);
			} else if ("CmDisposalPolicy".equals(sname)) {
				String parentId = (String) sourceSpec.get("parentId");
				created = Factory.CmDisposalPolicy.createInstance(getObjectStore(parentId), (String) null);
			} else if ("CmBulkMoveContentJob".equals(sname)) {
				String parentId = (String) sourceSpec.get("parentId");
				created = Factory.CmBulkMoveContentJob.createInstance(getObjectStore(parentId), (String) null);
			} else if ("CmCustomStorageDevice".equals(sname)) {
				JSONObject extra = (JSONObject) sourceSpec.get("extraArgs");
				String classId = (String) extra.get("classId");
				String parentId = (String) sourceSpec.get("parentId");
				// A missing classId falls back to the overload called with a null class id.
				if (classId == null) {
					created = Factory.CmCustomStorageDevice.createInstance(getObjectStore(parentId), (String) null);
				} else {
					created = Factory.CmCustomStorageDevice.createInstance(getObjectStore(parentId), classId);
				}
			} else if ("CmFileSystemStorageDevice".equals(sname)) {
				String parentId = (String) sourceSpec.get("parentId");
				created = Factory.CmFileSystemStorageDevice.createInstance(getObjectStore(parentId), (String) null);
			} else if ("CmIndexJobResyncItem".equals(sname)) {
				String parentId = (String) sourceSpec.get("parentId");
				created = Factory.CmIndexJobResyncItem.createInstance(getObjectStore(parentId));
			} else if ("CmAtmosFixedContentDevice".equals(sname)) {
				created = Factory.CmAtmosFixedContentDevice.createInstance(getDomain());
			} else if ("CmIsilonFixedContentDevice".equals(sname)) {
				created = Factory.CmIsilonFixedContentDevice.createInstance(getDomain(), Id.createId());
			} else if ("CmIndexDefinition".equals(sname)) {
				created = Factory.CmIndexDefinition.createInstance();
			} else if ("CmOpenStackStorageDevice".equals(sname)) {
				String parentId = (String) sourceSpec.get("parentId");
				created = Factory.CmOpenStackStorageDevice.createInstance(getObjectStore(parentId), (String) null);
			} else if ("CmS3StorageDevice".equals(sname)) {
				String parentId = (String) sourceSpec.get("parentId");
				created = Factory.CmS3StorageDevice.createInstance(getObjectStore(parentId), (String) null);
			} else if ("CmRetentionUpdatePolicy".equals(sname)) {
				String parentId = (String) sourceSpec.get("parentId");
				created = Factory.CmRetentionUpdatePolicy.createInstance(getObjectStore(parentId), (String) null);
			} else if ("CmRetentionUpdateJob".equals(sname)) {
				String parentId = (String) sourceSpec.get("parentId");
				created = Factory.CmRetentionUpdateJob.createInstance(getObjectStore(parentId), (String) null);
			} else if ("CmRecoveryBin".equals(sname)) {
				String parentId = (String) sourceSpec.get("parentId");
				created = Factory.CmRecoveryBin.createInstance(getObjectStore(parentId), (String) null);
			} else if ("CmStorageDeviceConnection".equals(sname)) {
				created = Factory.CmStorageDeviceConnection.createInstance();
			} else if ("CmTextIndexingPreprocessorAction".equals(sname)) {
				String parentId = (String) sourceSpec.get("parentId");
				created = Factory.CmTextIndexingPreprocessorAction.createInstance(getObjectStore(parentId), (String) null);
			} else if ("CmThumbnailGenerationJob".equals(sname)) {
				String parentId = (String) sourceSpec.get("parentId");
				created = Factory.CmThumbnailGenerationJob.createInstance(getObjectStore(parentId), (String) null);
			} else if ("CmThumbnailRequest".equals(sname)) {
				String parentId = (String) sourceSpec.get("parentId");
				created = Factory.CmThumbnailRequest.createInstance(getObjectStore(parentId), (String) null);
			} else if ("ComponentRelationship".equals(sname)) {
				String parentId = (String) sourceSpec.get("parentId");
				created = Factory.ComponentRelationship.createInstance(getObjectStore(parentId), (String) null);
			} else if ("CmAbstractPersistable".equals(sname)) {
				String parentId = (String) sourceSpec.get("parentId");
				JSONObject extra = (JSONObject) sourceSpec.get("extraArgs");
				String classId = (String) extra.get("classId");
				created = Factory.CmAbstractPersistable.createInstance(getObjectStore(parentId), classId);
			} else if ("FixedStorageArea".equals(sname)) {
				String parentId = (String) sourceSpec.get("parentId");
				created = Factory.FixedStorageArea.createInstance(getObjectStore(parentId), (String) null);
			} else if ("GenericFixedContentDevice".equals(sname)) {
				created = Factory.GenericFixedContentDevice.createInstance(getDomain());
			} else if ("StoragePolicy".equals(sname)) {
				String parentId = (String) sourceSpec.get("parentId");
				created = Factory.StoragePolicy.createInstance(getObjectStore(parentId), (String) null);
			} else if ("IndexJob".equals(sname)) {
				String parentId = (String) sourceSpec.get("parentId");
				created = Factory.IndexJob.createInstance(getObjectStore(parentId));
			} else if ("IndexJobCollectionItem".equals(sname)) {
				String parentId = (String) sourceSpec.get("parentId");
				created = Factory.IndexJobCollectionItem.createInstance(getObjectStore(parentId));
			} else if ("IndexJobClassItem".equals(sname)) {
				String parentId = (String) sourceSpec.get("parentId");
				created = Factory.IndexJobClassItem.createInstance(getObjectStore(parentId));
			} else if ("IndexJobSingleItem".equals(sname)) {
				String parentId = (String) sourceSpec.get("parentId");
				created = Factory.IndexJobSingleItem.createInstance(getObjectStore(parentId));
			} else if ("VersioningSecurityTemplate".equals(sname)) {
				created = Factory.VersioningSecurityTemplate.createInstance();
			} else if ("DynamicReferentialContainmentRelationship".equals(sname) || "ReferentialContainmentRelationship".equals(sname)) {
				String parentId = (String) sourceSpec.get("parentId");
				ObjectStore os = getObjectStore(parentId);
				JSONObject extra = (JSONObject) sourceSpec.get("extraArgs");
				String classId = (String) extra.get("classId");
				Boolean autoUnique = (Boolean) extra.get("autoUniqueContainmentName");
				Boolean defineSecurityParentage = (Boolean) extra.get("defineSecurityParentage");
				Boolean isDRCR = (Boolean) extra.get("isDRCR");
				if (isDRCR) {
					created = Factory.DynamicReferentialContainmentRelationship.createInstance(os, classId, autoUnique == null ? null : AutoUniqueName.getInstanceFromBoolean(autoUnique),
							defineSecurityParentage == null ? null : DefineSecurityParentage.getInstanceFromBoolean(defineSecurityParentage));
				} else {
					created = Factory.ReferentialContainmentRelationship.createInstance(os, classId, autoUnique == null ? null : AutoUniqueName.getInstanceFromBoolean(autoUnique),
							defineSecurityParentage == null ? null : DefineSecurityParentage.getInstanceFromBoolean(defineSecurityParentage));
				}
			} else if ("IsolatedRegion".equals(sname)) {
				created = Factory.IsolatedRegion.createInstance(getDomain(), (String) null);
			} else if ("PEConnectionPoint".equals(sname)) {
				created = Factory.PEConnectionPoint.createInstance(getDomain(), (String) null);
			} else if ("SecurityPolicy".equals(sname)) {
				String parentId = (String) sourceSpec.get("parentId");
				created = Factory.SecurityPolicy.createInstance(getObjectStore(parentId), (String) null);
			} else if ("MarkingSet".equals(sname)) {
				created = Factory.MarkingSet.createInstance(getDomain());
			} else if ("Marking".equals(sname)) {
				created = Factory.Marking.createInstance();
			} else if ("ObjectStoreParticipant".equals(sname)) {
				created = Factory.ObjectStoreParticipant.createInstance();
			} else if ("ExternalParticipant".equals(sname)) {
				created = Factory.ExternalParticipant.createInstance();
			} else if ("ReplicationGroup".equals(sname)) {
				created = Factory.ReplicationGroup.createInstance(getDomain());
			} else if ("ImageServicesRepository".equals(sname)) {
				created = Factory.ImageServicesRepository.createInstance(getDomain(), (String) null);
			} else if ("CMODRepository".equals(sname)) {
				created = Factory.CMODRepository.createInstance(getDomain(), (String) null);
			} else if ("CmRoleMembershipAction".equals(sname)) {
				String parentId = (String) sourceSpec.get("parentId");
				created = Factory.CmRoleMembershipAction.createInstance(getObjectStore(parentId), (String) null);
			} else if (isIPO) {
				String parentId = (String) sourceSpec.get("parentId");
				boolean isDomainScope = (parentId != null) ? false : true;
				Object[] params = new Object[2];
				if (isDomainScope) {
					createInstance = factoryClass.getMethod("createInstance", new Class[] { Domain.class, Id.class });
					params[0] = getDomain();
				} else {
					createInstance = factoryClass.getMethod("createInstance", new Class[] { ObjectStore.class, Id.class });
					params[0] = getObjectStore(parentId);
				}
				params[1] = Id.createId();
				// createInstance on a factory is static, so the invoke target is null.
				created = createInstance.invoke(null, params);
			} else {
				// Types that are not independently persistable are built through the factory's
				// no-argument createInstance.
				createInstance = factoryClass.getMethod("createInstance", new Class[] {});
				created = createInstance.invoke(null);
			}

			StringWriter writer = new StringWriter();
			// Serialization follows the same steps as executeGet, writing under the
			// "createInstance" root name, so the client reads fetched and created objects the same
			// way.
			TokenWriterJson tokenWriter = new TokenWriterJson(writer, "createInstance");

			SerializerContext sCtx = null;
			Serializer ser = GetObjectsResponseSerialization.ENGINE_OBJECT;
			sCtx = new SerializerContext(false, "http://www.fentanix.com/ns/fnce/2006/11/ws/SOAP/wsdl", tokenWriter, false);
			sCtx.setShouldSortProperties(true);

			tokenWriter.startDocument();
			ser.serialize(created, sCtx);
			tokenWriter.endDocument();
			tokenWriter.flush();
			tokenWriter.close();

			PrintWriter out = response.getWriter();

			JSONObject jresp = OrderedJSONObject.parse(writer.toString());
			jresp.serialize(out);

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Deletes the object named by TargetSpecification. It is fetched without a property filter, a
	 * Delete pending action is queued, and one save carries the deletion.
	 */
	public void executeDelete() throws IOException, ClassNotFoundException, SecurityException, NoSuchMethodException,
			IllegalArgumentException, IllegalAccessException, InvocationTargetException {

		try {
			JSONObject targetSpec = (JSONObject) request.get("TargetSpecification");
			String classId = (String) targetSpec.get("classId");
			String objectId = (String) targetSpec.get("objectId");
			String objectstore = (String) targetSpec.get("objectStore");

			// The cast assumes the resolved object is independently persistable, since only such
			// an object accepts pending actions and save.
			IndependentlyPersistableObject ipo = (IndependentlyPersistableObject) getIPO(classId, objectId, objectstore, null, false);
			PendingAction delete = new Delete();
			ipo.addPendingAction(delete);
			// NO_REFRESH is used because nothing of the deleted object is read back afterwards.
			ipo.save(RefreshMode.NO_REFRESH);
			JSONObject ret = new JSONObject();
			ret.put("data", "success");
			// The success body is written straight to the response writer here, rather than
			// through returnResponse as executeSave does.
			ret.serialize(response.getWriter());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Maps one client action name and its params to an engine PendingAction; an unknown name
	 * throws. Only the Create, Checkout, Checkin, ChangeClass and ChangeState branches read
	 * params, so the other actions work with params absent.
	 */
	protected PendingAction createAction(String type, JSONObject params) {
		PendingAction action = null;
		Object result;
		if ("CreateAction".equals(type)) {
			String classId = (String) params.get("classId");
			String objectId = (String) params.get("objectId");
			Boolean autoUnique = null;
			Boolean defineSecurityParentage = null;
			// A value that is not a Boolean makes the cast throw ClassCastException, which is
			// caught so the flag becomes null, the same as when it is absent.
			try {
				autoUnique = (Boolean) params.get("autoUniqueContainmentName");
			} catch (Exception e) {
				autoUnique = null;
			}
			try {
				defineSecurityParentage = (Boolean) params.get("defineSecurityParentage");
			} catch (Exception e) {
				defineSecurityParentage = null;
			}

			// The flags and ids are passed as-is, so null stays null for the engine to handle.
			result = new Create(classId, objectId, autoUnique, null, defineSecurityParentage, null);
		} else if ("CheckoutAction".equals(type)) {
			ReservationType rtype = null;
			String rt = (String) params.get("reservationType");
			String id = (String) params.get("id");
			String reservationClass = (String) params.get("reservationClass");
			JSONObject props = (JSONObject) params.get("Property");

			// reservationType arrives as a decimal string and is converted to the enum only when
			// present. A non-numeric string throws NumberFormatException.
			if (rt != null) {
				rtype = ReservationType.getInstanceFromInt(Integer.parseInt(rt));
			}
			result = new Checkout(id, rtype, reservationClass, (Properties) null);
		} else if ("CheckinAction".equals(type)) {
			// Both flags are cast without a guard, unlike the Create branch, so a non-Boolean
			// value throws ClassCastException out of this method.
			Boolean autoClassify = (Boolean) params.get("autoClassify");
			Boolean checkinType = (Boolean) params.get("checkinMinorVersion");
			result = new Checkin(autoClassify, checkinType);
		} else if ("PromoteVersionAction".equals(type)) {
			result = new PromoteVersion();
		} else if ("DemoteVersionAction".equals(type)) {
			result = new DemoteVersion();
		} else if ("DeleteAction".equals(type)) {
			result = new Delete();
		} else if ("FreezeAction".equals(type)) {
			result = new Freeze();
		} else if ("ChangeClassAction".equals(type)) {
			String newClass = (String) params.get("newClass");
			result = new ChangeClass(newClass);
		} else if ("ChangeStateAction".equals(type)) {
			String state = (String) params.get("lifecycleAction");
			// The lifecycle change must be a non-empty integer string. It is parsed and mapped
			// through LifecycleChangeFlags.getInstanceFromInt, so a non-numeric value throws
			// NumberFormatException.
			if (state == null || state.equals("")) {
				throw new RuntimeException("try to change to invalid document lifecycle state: " + state);
			}
			int s = Integer.parseInt(state);
			result = new ChangeState(LifecycleChangeFlags.getInstanceFromInt(s));
		} else {
			throw new RuntimeException("pendingAction not implemented for " + type);
		}

		return (PendingAction) result;
	}

	/**
	 * Turns the client's JSON form of an object back into an engine object bound to the current
	 * connection. It then queues each pending action in array order and decides which properties
	 * the next save will send.
	 */
	protected IndependentlyPersistableObject getEngineObjectFromJson(JSONObject data, JSONArray pendingActions, JSONArray dirtyProps) throws IOException, ClassNotFoundException {

		// The JSON object is serialized back to text because the engine's TokenReaderJson reads
		// from a Reader, not from a parsed JSONObject.
		String s = data.serialize();
		StringReader reader = new StringReader(s);
		TokenReaderJson treader = new TokenReaderJson(reader, "save_object");
		DeserializerContext dsCtx = new DeserializerContext(getConnection(), true, "http://www.fentanix.com/ns/fnce/2006/11/ws/MTOM/wsdl", null);
		dsCtx.setTokenReader(treader);

		Deserializer deserializer = EngineObjectSerialization.INSTANCE;
		// The reader is advanced onto the first token before deserialize is called, because
		// deserialization starts from the reader's current token.
		dsCtx.nextToken();

		PropertyDeserializerCall call = new PropertyDeserializerCall((ObjectReferenceBase) null);
		IndependentlyPersistableObject ipo = null;
		try {
			// Any deserialization failure, or a result that is not independently persistable,
			// surfaces as a RuntimeException.
			ipo = (IndependentlyPersistableObject) deserializer.deserialize(call, dsCtx);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		boolean hasCreate = false;
		if (pendingActions != null && pendingActions.size() > 0) {
			for (Iterator it = pendingActions.iterator(); it.hasNext();) {
				JSONObject pa = (JSONObject) it.next();
				String type = (String) pa.get("type");
				JSONObject params = (JSONObject) pa.get("params");
				// Records whether any CreateAction is present; the "!hasCreate" test only avoids
				// setting a flag that is already true.
				if ("CreateAction".equals(type) && !hasCreate) {
					hasCreate = true;
				}
				PendingAction action = createAction(type, params);
				ipo.addPendingAction(action);
			}
		}

		// When the object is being created, every property is marked dirty, so all supplied values
		// are sent. Otherwise only the properties listed in dirtyProps are marked, and the listed
		// ones are trusted as the client's changes.
		if (hasCreate) {
			Properties props = ipo.getProperties();
			for (Iterator itp = props.iterator(); itp.hasNext();) {
				Property prop = (Property) itp.next();
				((PropertyImpl) prop).setDirty(true);
			}
		} else {
			if (dirtyProps != null) {
				 Iterator ita = dirtyProps.iterator();
				while(ita.hasNext()){
					Property prop = null;
					Object dp = ita.next();
					// A dirtyProps entry is either a plain property name or a JSON array path such
					// as ["ContentElements","0","ContentType"], resolved through findProperty.
					if (dp instanceof JSONArray) {
						// The path is copied into a new ArrayList because findProperty removes
						// elements as it walks, and the request's own array must stay intact.
						ArrayList names = new ArrayList();
						for (Iterator ii = ((JSONArray) dp).iterator(); ii.hasNext();) {
							names.add(ii.next());
						}
						prop = findProperty(ipo, names);
					} else {
						String propName = (String) dp;
						prop = ipo.getProperties().get(propName);
					}
					// A name or path that resolves to nothing aborts the whole save before
					// anything is persisted.
					if (prop == null) {
						throw new RuntimeException("not able to find property");
					}

					String pname = prop.getPropertyName();
					// ContentElements is never marked dirty through this list, even when the
					// client names it. A dependent-object-list property is first switched to
					// ListMode.REPLACE, then marked dirty like any other property.
					if (!pname.equals("ContentElements")) {
						if (prop instanceof PropertyDependentObjectList) {
							DependentObjectList value = (DependentObjectList) prop.getDependentObjectListValue();
							((ListImpl) value).setListMode(ListMode.REPLACE);
						}
						((PropertyImpl) prop).setDirty(true);
					}
				}
			}
		}
		return ipo;

	}

}
