package com.fentanix.acce.serialization.pe;

import filenet.vw.api.VWTableDefinition;

/**
 * Deletes a field of a queue, roster or log definition after the rest of the changes are applied,
 * for a field that an index, work basket column or filter still used when its delete was read.
 */
public class VWTableDefinitionDeferredDelete implements PEDeferredAction {
	private VWTableDefinition tableDef;
	private String fieldName;

	public VWTableDefinitionDeferredDelete(VWTableDefinition tableDef, String fieldName) {
		this.tableDef = tableDef;
		this.fieldName = fieldName;
	}

	public void execute() {
		tableDef.deleteFieldDefinition(fieldName);
	}
}
