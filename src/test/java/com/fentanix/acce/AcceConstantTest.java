/*
 * Checks that AcceServiceType.fromString maps a request's wire name, in any letter case, to its
 * constant.
 */
package com.fentanix.acce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fentanix.acce.AcceConstant.AcceServiceType;

import org.junit.Test;

public class AcceConstantTest {
	@Test
	public void fromStringMatchesAWireNameInAnyCase() {
		assertEquals(AcceServiceType.ADHOC_APICALL, AcceServiceType.fromString("adHocAPICall"));
		assertEquals(AcceServiceType.GET_FNCONSTANTS, AcceServiceType.fromString("GETFNCONSTANTS"));
	}

	@Test
	public void fromStringAnswersNullForNullOrAnUnknownName() {
		assertNull(AcceServiceType.fromString(null));
		assertNull(AcceServiceType.fromString("noSuchRequest"));
	}
}
