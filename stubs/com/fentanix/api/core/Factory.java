// Stand-in for the content engine client API: Factory, with a nested class for each class whose
// objects the code creates, fetches or refers to (createInstance makes an unsaved object with a
// pending Create, fetchInstance reads a stored one, getInstance refers to one without reading it).
package com.fentanix.api.core;

import com.fentanix.api.collection.ContentElementList;
import com.fentanix.api.collection.LocalizedStringList;
import com.fentanix.api.constants.AutoUniqueName;
import com.fentanix.api.constants.DefineSecurityParentage;
import com.fentanix.api.constants.ReservationType;
import com.fentanix.api.property.PropertyFilter;
import com.fentanix.api.util.Id;
import com.fentanix.apiimpl.core.ConnectionImpl;
import com.fentanix.apiimpl.core.Engine;

public class Factory {
	public static class AccessPermission {
		public static com.fentanix.api.security.AccessPermission createInstance() {
			return Engine.instance(null, null, "AccessPermission", null);
		}
	}

	public static class AddOn {
		public static com.fentanix.api.admin.AddOn fetchInstance(com.fentanix.api.core.Domain domain, Id id, PropertyFilter filter) {
			return Engine.fetchFrom(domain, "AddOn", id, filter);
		}

		public static com.fentanix.api.admin.AddOn createInstance(com.fentanix.api.core.Domain domain, Id id) {
			return Engine.instance(domain, null, "AddOn", id);
		}
	}

	public static class ApplicationSecurityTemplate {
		public static EngineObject createInstance() {
			return Engine.instance(null, null, "ApplicationSecurityTemplate", null);
		}
	}

	public static class BinaryList {
		public static com.fentanix.api.collection.BinaryList createList() {
			return Engine.list();
		}
	}

	public static class Choice {
		public static com.fentanix.api.admin.Choice createInstance(com.fentanix.api.core.ObjectStore os) {
			return Engine.instance(os, null, "Choice", null);
		}
	}

	public static class ChoiceList {
		public static com.fentanix.api.admin.ChoiceList createInstance(com.fentanix.api.core.ObjectStore os, String classId) {
			return Engine.instance(os, classId, "ChoiceList", null);
		}

		public static com.fentanix.api.admin.ChoiceList fetchInstance(com.fentanix.api.core.ObjectStore os, Id id, PropertyFilter filter) {
			return Engine.fetchFrom(os, "ChoiceList", id, filter);
		}
	}

	public static class ClassDefinition {
		public static com.fentanix.api.admin.ClassDefinition fetchInstance(com.fentanix.api.core.ObjectStore os, String name, PropertyFilter filter) {
			return Engine.fetchFrom(os, "ClassDefinition", name, filter);
		}

		public static com.fentanix.api.admin.ClassDefinition fetchInstance(com.fentanix.api.core.ObjectStore os, Id id, PropertyFilter filter) {
			return Engine.fetchFrom(os, "ClassDefinition", id, filter);
		}
	}

	public static class ClassDescription {
		public static com.fentanix.api.meta.ClassDescription fetchInstance(Scope scope, String name, PropertyFilter filter) {
			return Engine.description(scope, name, filter);
		}
	}

	public static class CmAbstractPersistable {
		public static IndependentlyPersistableObject createInstance(com.fentanix.api.core.ObjectStore os, String classId) {
			return Engine.instance(os, classId, "CmAbstractPersistable", null);
		}
	}

	public static class CmAdvancedStorageArea {
		public static com.fentanix.api.admin.CmAdvancedStorageArea createInstance(com.fentanix.api.core.ObjectStore os, String classId) {
			return Engine.instance(os, classId, "CmAdvancedStorageArea", null);
		}

		public static com.fentanix.api.admin.CmAdvancedStorageArea fetchInstance(com.fentanix.api.core.ObjectStore os, Id id, PropertyFilter filter) {
			return Engine.fetchFrom(os, "CmAdvancedStorageArea", id, filter);
		}
	}

	public static class CmAtmosFixedContentDevice {
		public static IndependentlyPersistableObject createInstance(com.fentanix.api.core.Domain domain) {
			return Engine.instance(domain, null, "CmAtmosFixedContentDevice", null);
		}
	}

	public static class CmAuditingConfiguration {
		public static EngineObject createInstance() {
			return Engine.instance(null, null, "CmAuditingConfiguration", null);
		}
	}

	public static class CmBulkMoveContentJob {
		public static IndependentlyPersistableObject createInstance(com.fentanix.api.core.ObjectStore os, String classId) {
			return Engine.instance(os, classId, "CmBulkMoveContentJob", null);
		}
	}

	public static class CmChangePreprocessorAction {
		public static IndependentlyPersistableObject createInstance(com.fentanix.api.core.ObjectStore os, String classId) {
			return Engine.instance(os, classId, "CmChangePreprocessorAction", null);
		}
	}

	public static class CmContentConversionAction {
		public static IndependentlyPersistableObject createInstance(com.fentanix.api.core.ObjectStore os, String classId) {
			return Engine.instance(os, classId, "CmContentConversionAction", null);
		}
	}

	public static class CmContentConversionSettings {
		public static IndependentlyPersistableObject createInstance(com.fentanix.api.core.ObjectStore os, String classId) {
			return Engine.instance(os, classId, "CmContentConversionSettings", null);
		}
	}

	public static class CmCustomStorageDevice {
		public static IndependentlyPersistableObject createInstance(com.fentanix.api.core.ObjectStore os, String classId) {
			return Engine.instance(os, classId, "CmCustomStorageDevice", null);
		}
	}

	public static class CmCustomSweepJob {
		public static IndependentlyPersistableObject createInstance(com.fentanix.api.core.ObjectStore os, String classId) {
			return Engine.instance(os, classId, "CmCustomSweepJob", null);
		}
	}

	public static class CmCustomSweepPolicy {
		public static IndependentlyPersistableObject createInstance(com.fentanix.api.core.ObjectStore os, String classId) {
			return Engine.instance(os, classId, "CmCustomSweepPolicy", null);
		}
	}

	public static class CmDatabaseConnection {
		public static com.fentanix.api.admin.CmDatabaseConnection fetchInstance(com.fentanix.api.core.Domain domain, Id id, PropertyFilter filter) {
			return Engine.fetchFrom(domain, "CmDatabaseConnection", id, filter);
		}

		public static com.fentanix.api.admin.CmDatabaseConnection getInstance(com.fentanix.api.core.Domain domain, Id id) {
			return Engine.referenceIn(domain, "CmDatabaseConnection", id);
		}

		public static com.fentanix.api.admin.CmDatabaseConnection createInstance(com.fentanix.api.core.Domain domain, Id id) {
			return Engine.instance(domain, null, "CmDatabaseConnection", id);
		}
	}

	public static class CmDelegatedAccessPermission {
		public static EngineObject createInstance() {
			return Engine.instance(null, null, "CmDelegatedAccessPermission", null);
		}
	}

	public static class CmDisposalPolicy {
		public static IndependentlyPersistableObject createInstance(com.fentanix.api.core.ObjectStore os, String classId) {
			return Engine.instance(os, classId, "CmDisposalPolicy", null);
		}
	}

	public static class CmFileSystemStorageDevice {
		public static com.fentanix.api.admin.CmFileSystemStorageDevice createInstance(com.fentanix.api.core.ObjectStore os, String classId) {
			return Engine.instance(os, classId, "CmFileSystemStorageDevice", null);
		}

		public static com.fentanix.api.admin.CmFileSystemStorageDevice fetchInstance(com.fentanix.api.core.ObjectStore os, Id id, PropertyFilter filter) {
			return Engine.fetchFrom(os, "CmFileSystemStorageDevice", id, filter);
		}
	}

	public static class CmIndexDefinition {
		public static com.fentanix.api.admin.CmIndexDefinition createInstance() {
			return Engine.instance(null, null, "CmIndexDefinition", null);
		}
	}

	public static class CmIndexJobResyncItem {
		public static IndependentlyPersistableObject createInstance(com.fentanix.api.core.ObjectStore os) {
			return Engine.instance(os, null, "CmIndexJobResyncItem", null);
		}
	}

	public static class CmIsilonFixedContentDevice {
		public static IndependentlyPersistableObject createInstance(com.fentanix.api.core.Domain domain, Id id) {
			return Engine.instance(domain, null, "CmIsilonFixedContentDevice", id);
		}
	}

	public static class CMODRepository {
		public static IndependentlyPersistableObject createInstance(com.fentanix.api.core.Domain domain, String classId) {
			return Engine.instance(domain, classId, "CMODRepository", null);
		}
	}

	public static class CmOpenStackStorageDevice {
		public static com.fentanix.api.admin.CmOpenStackStorageDevice createInstance(com.fentanix.api.core.ObjectStore os, String classId) {
			return Engine.instance(os, classId, "CmOpenStackStorageDevice", null);
		}

		public static com.fentanix.api.admin.CmOpenStackStorageDevice fetchInstance(com.fentanix.api.core.ObjectStore os, Id id, PropertyFilter filter) {
			return Engine.fetchFrom(os, "CmOpenStackStorageDevice", id, filter);
		}
	}

	public static class CmProcessEngineConfiguration {
		public static EngineObject createInstance() {
			return Engine.instance(null, null, "CmProcessEngineConfiguration", null);
		}
	}

	public static class CmRecoveryBin {
		public static IndependentlyPersistableObject createInstance(com.fentanix.api.core.ObjectStore os, String classId) {
			return Engine.instance(os, classId, "CmRecoveryBin", null);
		}
	}

	public static class CmRecoveryItem {
		public static com.fentanix.api.util.CmRecoveryItem fetchInstance(com.fentanix.api.core.ObjectStore os, Id id, PropertyFilter filter) {
			return Engine.fetchFrom(os, "CmRecoveryItem", id, filter);
		}
	}

	public static class CmRetentionUpdateJob {
		public static IndependentlyPersistableObject createInstance(com.fentanix.api.core.ObjectStore os, String classId) {
			return Engine.instance(os, classId, "CmRetentionUpdateJob", null);
		}
	}

	public static class CmRetentionUpdatePolicy {
		public static IndependentlyPersistableObject createInstance(com.fentanix.api.core.ObjectStore os, String classId) {
			return Engine.instance(os, classId, "CmRetentionUpdatePolicy", null);
		}
	}

	public static class CmRoleMembershipAction {
		public static IndependentlyPersistableObject createInstance(com.fentanix.api.core.ObjectStore os, String classId) {
			return Engine.instance(os, classId, "CmRoleMembershipAction", null);
		}
	}

	public static class CmS3StorageDevice {
		public static com.fentanix.api.admin.CmS3StorageDevice createInstance(com.fentanix.api.core.ObjectStore os, String classId) {
			return Engine.instance(os, classId, "CmS3StorageDevice", null);
		}

		public static com.fentanix.api.admin.CmS3StorageDevice fetchInstance(com.fentanix.api.core.ObjectStore os, Id id, PropertyFilter filter) {
			return Engine.fetchFrom(os, "CmS3StorageDevice", id, filter);
		}
	}

	public static class CmSearchFunctionDefinition {
		public static IndependentlyPersistableObject createInstance(com.fentanix.api.core.ObjectStore os, String classId) {
			return Engine.instance(os, classId, "CmSearchFunctionDefinition", null);
		}
	}

	public static class CmStaticRole {
		public static com.fentanix.api.security.CmStaticRole fetchInstance(com.fentanix.api.core.ObjectStore os, Id id, PropertyFilter filter) {
			return Engine.fetchFrom(os, "CmStaticRole", id, filter);
		}

		public static com.fentanix.api.security.CmStaticRole createInstance(com.fentanix.api.core.ObjectStore os, Id id) {
			return Engine.instance(os, null, "CmStaticRole", id);
		}
	}

	public static class CmStorageDeviceConnection {
		public static EngineObject createInstance() {
			return Engine.instance(null, null, "CmStorageDeviceConnection", null);
		}
	}

	public static class CmSweepAction {
		public static IndependentlyPersistableObject createInstance(com.fentanix.api.core.ObjectStore os, String classId) {
			return Engine.instance(os, classId, "CmSweepAction", null);
		}
	}

	public static class CmSweepConfiguration {
		public static EngineObject createInstance() {
			return Engine.instance(null, null, "CmSweepConfiguration", null);
		}
	}

	public static class CmTextIndexingPreprocessorAction {
		public static IndependentlyPersistableObject createInstance(com.fentanix.api.core.ObjectStore os, String classId) {
			return Engine.instance(os, classId, "CmTextIndexingPreprocessorAction", null);
		}
	}

	public static class CmTextSearchAffinityGroup {
		public static IndependentlyPersistableObject createInstance(com.fentanix.api.core.Domain domain, Id id) {
			return Engine.instance(domain, null, "CmTextSearchAffinityGroup", id);
		}
	}

	public static class CmTextSearchConfiguration {
		public static EngineObject createInstance() {
			return Engine.instance(null, null, "CmTextSearchConfiguration", null);
		}
	}

	public static class CmTextSearchIndexArea {
		public static com.fentanix.api.admin.CmTextSearchIndexArea fetchInstance(com.fentanix.api.core.ObjectStore os, Id id, PropertyFilter filter) {
			return Engine.fetchFrom(os, "CmTextSearchIndexArea", id, filter);
		}

		public static com.fentanix.api.admin.CmTextSearchIndexArea createInstance(com.fentanix.api.core.ObjectStore os, Id id) {
			return Engine.instance(os, null, "CmTextSearchIndexArea", id);
		}
	}

	public static class CmTextSearchServer {
		public static com.fentanix.api.admin.CmTextSearchServer fetchInstance(com.fentanix.api.core.Domain domain, Id id, PropertyFilter filter) {
			return Engine.fetchFrom(domain, "CmTextSearchServer", id, filter);
		}

		public static com.fentanix.api.admin.CmTextSearchServer getInstance(com.fentanix.api.core.Domain domain, Id id) {
			return Engine.referenceIn(domain, "CmTextSearchServer", id);
		}

		public static com.fentanix.api.admin.CmTextSearchServer createInstance(com.fentanix.api.core.Domain domain, Id id) {
			return Engine.instance(domain, null, "CmTextSearchServer", id);
		}
	}

	public static class CmThumbnailGenerationJob {
		public static IndependentlyPersistableObject createInstance(com.fentanix.api.core.ObjectStore os, String classId) {
			return Engine.instance(os, classId, "CmThumbnailGenerationJob", null);
		}
	}

	public static class CmThumbnailRequest {
		public static IndependentlyPersistableObject createInstance(com.fentanix.api.core.ObjectStore os, String classId) {
			return Engine.instance(os, classId, "CmThumbnailRequest", null);
		}
	}

	public static class ComponentRelationship {
		public static IndependentlyPersistableObject createInstance(com.fentanix.api.core.ObjectStore os, String classId) {
			return Engine.instance(os, classId, "ComponentRelationship", null);
		}
	}

	public static class Connection {
		public static com.fentanix.api.core.Connection getConnection(String uri) {
			return new ConnectionImpl(uri);
		}
	}

	public static class ContentCacheArea {
		public static com.fentanix.api.admin.ContentCacheArea createInstance(com.fentanix.api.core.Domain domain, Id id) {
			return Engine.instance(domain, null, "ContentCacheArea", id);
		}

		public static com.fentanix.api.admin.ContentCacheArea getInstance(com.fentanix.api.core.Domain domain, Id id) {
			return Engine.referenceIn(domain, "ContentCacheArea", id);
		}
	}

	public static class ContentCacheConfiguration {
		public static EngineObject createInstance() {
			return Engine.instance(null, null, "ContentCacheConfiguration", null);
		}
	}

	public static class ContentConfiguration {
		public static EngineObject createInstance() {
			return Engine.instance(null, null, "ContentConfiguration", null);
		}
	}

	public static class ContentElement {
		public static ContentElementList createList() {
			return Engine.list();
		}
	}

	public static class ContentReference {
		public static com.fentanix.api.core.ContentReference createInstance() {
			return Engine.element("ContentReference");
		}
	}

	public static class ContentTransfer {
		public static com.fentanix.api.core.ContentTransfer createInstance() {
			return Engine.element("ContentTransfer");
		}
	}

	public static class CustomObject {
		public static com.fentanix.api.core.CustomObject createInstance(com.fentanix.api.core.ObjectStore os, String classId) {
			return Engine.instance(os, classId, "CustomObject", null);
		}

		public static com.fentanix.api.core.CustomObject createInstance(com.fentanix.api.core.ObjectStore os, String classId, Id id) {
			return Engine.instance(os, classId, "CustomObject", id);
		}
	}

	public static class DITARenditionEngineConnection {
		public static com.fentanix.api.admin.DITARenditionEngineConnection getInstance(com.fentanix.api.core.Domain domain, Id id) {
			return Engine.referenceIn(domain, "DITARenditionEngineConnection", id);
		}

		public static com.fentanix.api.admin.DITARenditionEngineConnection createInstance(com.fentanix.api.core.Domain domain, Id id) {
			return Engine.instance(domain, null, "DITARenditionEngineConnection", id);
		}
	}

	public static class Document {
		/** A new document; a version series id names the series it starts. */
		public static com.fentanix.api.core.Document createInstance(com.fentanix.api.core.ObjectStore os, String classId, Id id, Id versionSeriesId, ReservationType type) {
			com.fentanix.api.core.Document d = Engine.instance(os, classId, "Document", id);
			// The ReservationType argument is never read in this stub, so the same document comes
			// back whatever type is passed, unlike the library's factory, which uses it to set the
			// kind of reservation the new document carries.
			if (versionSeriesId != null) Engine.handler(d).set("VersionSeries", Engine.referenceIn(os, "VersionSeries", versionSeriesId));
			return d;
		}

		public static com.fentanix.api.core.Document fetchInstance(com.fentanix.api.core.ObjectStore os, Id id, PropertyFilter filter) {
			return Engine.fetchFrom(os, "Document", id, filter);
		}
	}

	public static class DocumentClassificationAction {
		public static IndependentlyPersistableObject createInstance(com.fentanix.api.core.ObjectStore os, String classId) {
			return Engine.instance(os, classId, "DocumentClassificationAction", null);
		}
	}

	public static class DocumentLifecycleAction {
		public static IndependentlyPersistableObject createInstance(com.fentanix.api.core.ObjectStore os, String classId) {
			return Engine.instance(os, classId, "DocumentLifecycleAction", null);
		}
	}

	public static class DocumentLifecyclePolicy {
		public static IndependentlyPersistableObject createInstance(com.fentanix.api.core.ObjectStore os, String classId) {
			return Engine.instance(os, classId, "DocumentLifecyclePolicy", null);
		}
	}

	public static class DocumentState {
		public static EngineObject createInstance(com.fentanix.api.core.ObjectStore os) {
			return Engine.instance(os, null, "DocumentState", null);
		}
	}

	public static class Domain {
		public static com.fentanix.api.core.Domain fetchInstance(com.fentanix.api.core.Connection connection, String name, PropertyFilter filter) {
			// The connection argument is ignored in this stub, unlike the library, which fetches
			// the domain through that connection.
			return Engine.fetchFrom(null, "Domain", name == null ? Engine.domainId() : name, filter);
		}
	}

	public static class DynamicReferentialContainmentRelationship {
		public static IndependentlyPersistableObject createInstance(com.fentanix.api.core.ObjectStore os, String classId, AutoUniqueName autoUniqueName, DefineSecurityParentage defineSecurityParentage) {
			// The AutoUniqueName and DefineSecurityParentage arguments are ignored in this stub,
			// unlike the library, which uses them to settle name clashes in the folder and to
			// decide whether the folder becomes the security parent of the contained object.
			return Engine.instance(os, classId, "DynamicReferentialContainmentRelationship", null);
		}
	}

	public static class EventAction {
		public static com.fentanix.api.events.EventAction createInstance(com.fentanix.api.core.ObjectStore os, String classId) {
			return Engine.instance(os, classId, "EventAction", null);
		}
	}

	public static class EventClassDefinition {
		public static com.fentanix.api.admin.EventClassDefinition fetchInstance(com.fentanix.api.core.ObjectStore os, String name, PropertyFilter filter) {
			return Engine.fetchFrom(os, "EventClassDefinition", name, filter);
		}

		public static com.fentanix.api.admin.EventClassDefinition fetchInstance(com.fentanix.api.core.ObjectStore os, Id id, PropertyFilter filter) {
			return Engine.fetchFrom(os, "EventClassDefinition", id, filter);
		}
	}

	public static class ExternalParticipant {
		public static EngineObject createInstance() {
			return Engine.instance(null, null, "ExternalParticipant", null);
		}
	}

	public static class FileStorageArea {
		public static IndependentlyPersistableObject createInstance(com.fentanix.api.core.ObjectStore os, String classId) {
			return Engine.instance(os, classId, "FileStorageArea", null);
		}
	}

	public static class FixedStorageArea {
		public static IndependentlyPersistableObject createInstance(com.fentanix.api.core.ObjectStore os, String classId) {
			return Engine.instance(os, classId, "FixedStorageArea", null);
		}
	}

	public static class Folder {
		public static com.fentanix.api.core.Folder createInstance(com.fentanix.api.core.ObjectStore os, String classId) {
			return Engine.instance(os, classId, "Folder", null);
		}

		public static com.fentanix.api.core.Folder createInstance(com.fentanix.api.core.ObjectStore os, String classId, Id id) {
			return Engine.instance(os, classId, "Folder", id);
		}

		public static com.fentanix.api.core.Folder fetchInstance(com.fentanix.api.core.ObjectStore os, String name, PropertyFilter filter) {
			return Engine.fetchFrom(os, "Folder", name, filter);
		}
	}

	public static class GenericFixedContentDevice {
		public static IndependentlyPersistableObject createInstance(com.fentanix.api.core.Domain domain) {
			return Engine.instance(domain, null, "GenericFixedContentDevice", null);
		}
	}

	public static class ImageServicesRepository {
		public static IndependentlyPersistableObject createInstance(com.fentanix.api.core.Domain domain, String classId) {
			return Engine.instance(domain, classId, "ImageServicesRepository", null);
		}
	}

	public static class IndexJob {
		public static IndependentlyPersistableObject createInstance(com.fentanix.api.core.ObjectStore os) {
			return Engine.instance(os, null, "IndexJob", null);
		}
	}

	public static class IndexJobClassItem {
		public static EngineObject createInstance(com.fentanix.api.core.ObjectStore os) {
			return Engine.instance(os, null, "IndexJobClassItem", null);
		}
	}

	public static class IndexJobCollectionItem {
		public static EngineObject createInstance(com.fentanix.api.core.ObjectStore os) {
			return Engine.instance(os, null, "IndexJobCollectionItem", null);
		}
	}

	public static class IndexJobSingleItem {
		public static EngineObject createInstance(com.fentanix.api.core.ObjectStore os) {
			return Engine.instance(os, null, "IndexJobSingleItem", null);
		}
	}

	public static class IsolatedRegion {
		public static com.fentanix.api.admin.IsolatedRegion createInstance(com.fentanix.api.core.Domain domain, String classId) {
			return Engine.instance(domain, classId, "IsolatedRegion", null);
		}

		public static com.fentanix.api.admin.IsolatedRegion fetchInstance(com.fentanix.api.core.Domain domain, Id id, PropertyFilter filter) {
			return Engine.fetchFrom(domain, "IsolatedRegion", id, filter);
		}
	}

	public static class LocalizedString {
		public static com.fentanix.api.admin.LocalizedString createInstance() {
			return Engine.instance(null, null, "LocalizedString", null);
		}

		public static LocalizedStringList createList() {
			return Engine.list();
		}
	}

	public static class Marking {
		public static EngineObject createInstance() {
			return Engine.instance(null, null, "Marking", null);
		}
	}

	public static class MarkingSet {
		public static com.fentanix.api.security.MarkingSet createInstance(com.fentanix.api.core.Domain domain) {
			return Engine.instance(domain, null, "MarkingSet", null);
		}

		public static com.fentanix.api.security.MarkingSet fetchInstance(com.fentanix.api.core.Domain domain, Id id, PropertyFilter filter) {
			return Engine.fetchFrom(domain, "MarkingSet", id, filter);
		}
	}

	public static class ObjectStore {
		/** A new object store; the administrators get full access, the users read access. */
		public static com.fentanix.api.core.ObjectStore createInstance(com.fentanix.api.core.Domain domain, String[] administrators, String[] users) {
			// The domain argument is ignored in this stub, unlike the library, which creates the
			// object store within that domain.
			return Engine.newObjectStore(administrators, users);
		}

		public static com.fentanix.api.core.ObjectStore createInstance(com.fentanix.api.core.Domain domain, String[] administrators, String[] users, String schemaScript) {
			// The domain and schema script arguments are both ignored here, so this overload does
			// exactly what the three-argument one does, unlike the library, which creates the
			// store within the domain and uses the script when building the store's database
			// schema.
			return Engine.newObjectStore(administrators, users);
		}

		public static com.fentanix.api.core.ObjectStore fetchInstance(com.fentanix.api.core.Domain domain, Id id, PropertyFilter filter) {
			return Engine.fetchFrom(domain, "ObjectStore", id, filter);
		}

		public static com.fentanix.api.core.ObjectStore getInstance(com.fentanix.api.core.Domain domain, String name) {
			return Engine.referenceIn(domain, "ObjectStore", name);
		}

		public static com.fentanix.api.core.ObjectStore getInstance(com.fentanix.api.core.Domain domain, Id id) {
			return Engine.referenceIn(domain, "ObjectStore", id);
		}
	}

	public static class ObjectStoreParticipant {
		public static EngineObject createInstance() {
			return Engine.instance(null, null, "ObjectStoreParticipant", null);
		}
	}

	public static class PEConnectionPoint {
		public static com.fentanix.api.admin.PEConnectionPoint createInstance(com.fentanix.api.core.Domain domain, String classId) {
			return Engine.instance(domain, classId, "PEConnectionPoint", null);
		}

		public static com.fentanix.api.admin.PEConnectionPoint fetchInstance(com.fentanix.api.core.Domain domain, Id id, PropertyFilter filter) {
			return Engine.fetchFrom(domain, "PEConnectionPoint", id, filter);
		}
	}

	public static class PropertyTemplate {
		public static com.fentanix.api.admin.PropertyTemplate fetchInstance(com.fentanix.api.core.ObjectStore os, Id id, PropertyFilter filter) {
			return Engine.fetchFrom(os, "PropertyTemplate", id, filter);
		}
	}

	public static class PropertyTemplateBinary {
		public static com.fentanix.api.admin.PropertyTemplate createInstance(com.fentanix.api.core.ObjectStore os) {
			return Engine.instance(os, null, "PropertyTemplateBinary", null);
		}
	}

	public static class PropertyTemplateBoolean {
		public static com.fentanix.api.admin.PropertyTemplate createInstance(com.fentanix.api.core.ObjectStore os) {
			return Engine.instance(os, null, "PropertyTemplateBoolean", null);
		}
	}

	public static class PropertyTemplateDateTime {
		public static com.fentanix.api.admin.PropertyTemplate createInstance(com.fentanix.api.core.ObjectStore os) {
			return Engine.instance(os, null, "PropertyTemplateDateTime", null);
		}
	}

	public static class PropertyTemplateFloat64 {
		public static com.fentanix.api.admin.PropertyTemplate createInstance(com.fentanix.api.core.ObjectStore os) {
			return Engine.instance(os, null, "PropertyTemplateFloat64", null);
		}
	}

	public static class PropertyTemplateId {
		public static com.fentanix.api.admin.PropertyTemplate createInstance(com.fentanix.api.core.ObjectStore os) {
			return Engine.instance(os, null, "PropertyTemplateId", null);
		}
	}

	public static class PropertyTemplateInteger32 {
		public static com.fentanix.api.admin.PropertyTemplate createInstance(com.fentanix.api.core.ObjectStore os) {
			return Engine.instance(os, null, "PropertyTemplateInteger32", null);
		}
	}

	public static class PropertyTemplateObject {
		public static com.fentanix.api.admin.PropertyTemplateObject createInstance(com.fentanix.api.core.ObjectStore os) {
			return Engine.instance(os, null, "PropertyTemplateObject", null);
		}
	}

	public static class PropertyTemplateString {
		public static com.fentanix.api.admin.PropertyTemplateString createInstance(com.fentanix.api.core.ObjectStore os) {
			return Engine.instance(os, null, "PropertyTemplateString", null);
		}
	}

	public static class PublishingConfiguration {
		public static EngineObject createInstance() {
			return Engine.instance(null, null, "PublishingConfiguration", null);
		}
	}

	public static class ReferentialContainmentRelationship {
		public static IndependentlyPersistableObject createInstance(com.fentanix.api.core.ObjectStore os, String classId, AutoUniqueName autoUniqueName, DefineSecurityParentage defineSecurityParentage) {
			// The AutoUniqueName and DefineSecurityParentage arguments are ignored in this stub,
			// unlike the library, which uses them to settle name clashes in the folder and to
			// decide whether the folder becomes the security parent of the contained object.
			return Engine.instance(os, classId, "ReferentialContainmentRelationship", null);
		}
	}

	public static class RenditionEngineConnection {
		public static com.fentanix.api.admin.RenditionEngineConnection getInstance(com.fentanix.api.core.Domain domain, Id id) {
			return Engine.referenceIn(domain, "RenditionEngineConnection", id);
		}

		public static com.fentanix.api.admin.RenditionEngineConnection createInstance(com.fentanix.api.core.Domain domain, Id id) {
			return Engine.instance(domain, null, "RenditionEngineConnection", id);
		}
	}

	public static class ReplicationConfiguration {
		public static EngineObject createInstance() {
			return Engine.instance(null, null, "ReplicationConfiguration", null);
		}
	}

	public static class ReplicationGroup {
		public static IndependentlyPersistableObject createInstance(com.fentanix.api.core.Domain domain) {
			return Engine.instance(domain, null, "ReplicationGroup", null);
		}
	}

	public static class SecurityPolicy {
		public static IndependentlyPersistableObject createInstance(com.fentanix.api.core.ObjectStore os, String classId) {
			return Engine.instance(os, classId, "SecurityPolicy", null);
		}
	}

	public static class ServerCacheConfiguration {
		public static EngineObject createInstance() {
			return Engine.instance(null, null, "ServerCacheConfiguration", null);
		}
	}

	public static class ServerInstance {
		public static com.fentanix.api.admin.ServerInstance fetchInstance(com.fentanix.api.core.Domain domain, String name, PropertyFilter filter) {
			return Engine.fetchFrom(domain, "ServerInstance", name, filter);
		}

		public static com.fentanix.api.admin.ServerInstance createInstance(com.fentanix.api.core.Domain domain, Id id) {
			return Engine.instance(domain, null, "ServerInstance", id);
		}
	}

	public static class Site {
		public static com.fentanix.api.admin.Site fetchInstance(com.fentanix.api.core.Domain domain, String name, PropertyFilter filter) {
			return Engine.fetchFrom(domain, "Site", name, filter);
		}

		public static com.fentanix.api.admin.Site fetchInstance(com.fentanix.api.core.Domain domain, Id id, PropertyFilter filter) {
			return Engine.fetchFrom(domain, "Site", id, filter);
		}

		public static com.fentanix.api.admin.Site getInstance(com.fentanix.api.core.Domain domain, Id id) {
			return Engine.referenceIn(domain, "Site", id);
		}

		public static com.fentanix.api.admin.Site createInstance(com.fentanix.api.core.Domain domain, Id id) {
			return Engine.instance(domain, null, "Site", id);
		}
	}

	public static class StorageArea {
		public static com.fentanix.api.admin.StorageArea getInstance(com.fentanix.api.core.ObjectStore os, Id id) {
			return Engine.referenceIn(os, "StorageArea", id);
		}
	}

	public static class StoragePolicy {
		public static IndependentlyPersistableObject createInstance(com.fentanix.api.core.ObjectStore os, String classId) {
			return Engine.instance(os, classId, "StoragePolicy", null);
		}

		public static IndependentlyPersistableObject fetchInstance(com.fentanix.api.core.ObjectStore os, Id id, PropertyFilter filter) {
			return Engine.fetchFrom(os, "StoragePolicy", id, filter);
		}
	}

	public static class Subscription {
		public static com.fentanix.api.events.Subscription fetchInstance(com.fentanix.api.core.ObjectStore os, Id id, PropertyFilter filter) {
			return Engine.fetchFrom(os, "Subscription", id, filter);
		}
	}

	public static class TableDefinition {
		public static com.fentanix.api.admin.TableDefinition fetchInstance(com.fentanix.api.core.ObjectStore os, Id id, PropertyFilter filter) {
			return Engine.fetchFrom(os, "TableDefinition", id, filter);
		}
	}

	public static class TraceLoggingConfiguration {
		public static EngineObject createInstance() {
			return Engine.instance(null, null, "TraceLoggingConfiguration", null);
		}
	}

	public static class VersioningSecurityTemplate {
		public static EngineObject createInstance() {
			return Engine.instance(null, null, "VersioningSecurityTemplate", null);
		}
	}

	public static class VirtualServer {
		public static com.fentanix.api.admin.VirtualServer fetchInstance(com.fentanix.api.core.Domain domain, String name, PropertyFilter filter) {
			return Engine.fetchFrom(domain, "VirtualServer", name, filter);
		}

		public static com.fentanix.api.admin.VirtualServer getInstance(com.fentanix.api.core.Domain domain, Id id) {
			return Engine.referenceIn(domain, "VirtualServer", id);
		}

		public static com.fentanix.api.admin.VirtualServer createInstance(com.fentanix.api.core.Domain domain, Id id) {
			return Engine.instance(domain, null, "VirtualServer", id);
		}
	}

	public static class WorkflowEventAction {
		public static com.fentanix.api.events.WorkflowEventAction createInstance(com.fentanix.api.core.ObjectStore os, String classId) {
			return Engine.instance(os, classId, "WorkflowEventAction", null);
		}
	}
}
