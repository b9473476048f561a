package com.fentanix.acce.serialization.pe;

import filenet.vw.api.VWTableDefinition;

/**
 * Deletes a field of a queue, roster or log definition after the rest of the changes are applied,
 * for a field that an index, work basket column or filter still used when its delete was read.
 */
public class VWTableDefinitionDeferredDelete implements PEDeferredAction {
	private VWTableDefinition conf;
	private String fieldName;

	public VWTableDefinitionDeferredDelete(VWTableDefinition conf, String fieldName) {
		this.conf = conf;
		this.fieldName = fieldName;
	}

	public void execute() {
		conf.deleteFieldDefinition(fieldName);
	}
}
