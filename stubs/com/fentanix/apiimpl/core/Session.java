// Stand-in for the content engine client API: a session on the engine, which fetches properties
// page by page and runs searches (a continuation is the position of the next page).
package com.fentanix.apiimpl.core;

import com.fentanix.api.constants.Cardinality;
import com.fentanix.api.constants.MergeMode;
import com.fentanix.api.constants.TypeID;
import com.fentanix.api.core.EngineObject;
import com.fentanix.api.exception.EngineRuntimeException;
import com.fentanix.api.exception.ExceptionCode;
import com.fentanix.api.property.PropertyFilter;
import com.fentanix.api.util.Id;
import com.fentanix.apiimpl.collection.AbstractEngineSet;
import com.fentanix.apiimpl.collection.RepositoryRowCollectionImpl;
import com.fentanix.apiimpl.property.PropertyImpl;
import com.fentanix.apiimpl.property.UnevaluatedPropertyValue;
import com.fentanix.apiimpl.query.PrincipalSearch;
import com.fentanix.apiimpl.query.QueryEvaluator;
import com.fentanix.apiimpl.query.RepositorySearch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class Session {
	/** A property of an object, a set's page holding whole objects. */
	public PropertyImpl getProperty(ConnectionImpl connection, UnevaluatedPropertyValue value, String continueFrom, PropertyFilter filter,
			Integer maxElements) {
		Object v = Engine.evaluate(value);
		if (v instanceof AbstractEngineSet) v = page(Arrays.asList(((AbstractEngineSet) v).toArray()), maxElements, true, continueFrom, false);
		for (Object e : Engine.elements(v)) {
			EngineObjectImpl h = Engine.handler(e);
			if (h == null) continue;
			if (Engine.isReference(h)) Engine.fill(h, null);
			Engine.filter(h, filter, 1);
		}
		PropertyImpl p = Engine.infer(value.getPropertyName(), v);
		return v instanceof AbstractEngineSet ? PropertyImpl.make(p.getPropertyName(), TypeID.OBJECT, Cardinality.ENUM, v) : p;
	}

	public AbstractEngineSet fetchObjects(ConnectionImpl connection, PrincipalSearch search, Integer pageSize, Boolean continuable,
			String continueFrom) {
		List found = search.select((List<EngineObject>) Engine.principals(search.getPropertyFilter()), Engine.realm());
		return page(found, pageSize, true, continueFrom, false); // one page of principals, continuable or not, with the marker of the next
	}

	public AbstractEngineSet fetchObjects(ConnectionImpl connection, RepositorySearch search, ObjectStoreImpl[] stores, MergeMode mode,
			Integer pageSize, Boolean continuable, String continueFrom) {
		return search(stores, mode, search.getSQL(), search.getPropertyFilter(), pageSize, Boolean.TRUE.equals(continuable), continueFrom, false);
	}

	public AbstractEngineSet fetchRows(ConnectionImpl connection, RepositorySearch search, ObjectStoreImpl[] stores, MergeMode mode,
			int pageSize, boolean continuable, String continueFrom) {
		return search(stores, mode, search.getSQL(), search.getPropertyFilter(), pageSize, continuable, continueFrom, true);
	}

	/** The class descriptions of the object stores' classes (those named, when names are given), one per class name. */
	public AbstractEngineSet getSearchMetadata(ConnectionImpl connection, ObjectStoreImpl[] stores, MergeMode mode, String[] classNames,
			PropertyFilter filter) {
		Map<String, Object> byName = new LinkedHashMap<>();
		for (ObjectStoreImpl os : stores)
			for (Object d : Engine.descriptions(scope(os), classNames)) {
				Engine.filter(Engine.handler(d), filter, 0);
				byName.putIfAbsent(((EngineObject) d).getProperties().getStringValue("SymbolicName"), d);
			}
		return new SetImpl(new ArrayList(byName.values()), null);
	}

	/** Runs a query over object stores: objects or rows, merged as the union or the intersection (by id) of the stores' results, in the query's order. */
	public static AbstractEngineSet search(ObjectStoreImpl[] stores, MergeMode mode, String sql, PropertyFilter filter, Integer pageSize,
			boolean continuable, String continueFrom, boolean rows) {
		List<EngineObjectImpl> found = new ArrayList<>();
		List<List<Id>> ids = new ArrayList<>();
		QueryEvaluator.Result<EngineObjectImpl> r = null;
		for (ObjectStoreImpl os : stores) {
			r = Engine.select(scope(os), sql);
			found.addAll(r.items);
			ids.add(r.items.stream().map(EngineObjectImpl::id).collect(Collectors.toList()));
		}
		if (r != null) found.sort(r.order);
		List all = new ArrayList();
		Set<Id> kept = new HashSet<>();
		for (EngineObjectImpl o : found)
			if (mode != MergeMode.INTERSECTION || ids.stream().allMatch(l -> l.contains(o.id())) && kept.add(o.id()))
				all.add(rows ? Engine.row(o, r.columns) : Engine.fetched(o, filter));
		return page(all, pageSize, continuable, continueFrom, rows);
	}

	private static Id scope(ObjectStoreImpl os) {
		if (os == null) throw new EngineRuntimeException(ExceptionCode.E_OBJECT_NOT_FOUND, "ObjectStore", null);
		return os.id();
	}

	private static AbstractEngineSet page(List items, Integer pageSize, boolean continuable, String continueFrom, boolean rows) {
		int from = continueFrom == null || continueFrom.isEmpty() ? 0 : Math.min(items.size(), Integer.parseInt(continueFrom));
		int to = continuable && pageSize != null && pageSize > 0 ? Math.min(items.size(), from + pageSize) : items.size();
		String next = to < items.size() ? String.valueOf(to) : null;
		List page = items.subList(from, to);
		return rows ? new RepositoryRowCollectionImpl(page, next) : new SetImpl(page, next);
	}
}
