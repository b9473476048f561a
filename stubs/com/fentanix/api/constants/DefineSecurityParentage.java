// Stand-in for the content engine client API constants: DefineSecurityParentage, whether a containment relationship passes on security.
package com.fentanix.api.constants;

import com.fentanix.apiimpl.constants.EnumConstant;

public final class DefineSecurityParentage extends EnumConstant {
	public static final DefineSecurityParentage DEFINE_SECURITY_PARENTAGE = new DefineSecurityParentage(1);
	public static final DefineSecurityParentage DO_NOT_DEFINE_SECURITY_PARENTAGE = new DefineSecurityParentage(0);

	private DefineSecurityParentage(int value) {
		super(value);
	}

	public static DefineSecurityParentage getInstanceFromBoolean(Boolean b) {
		return b ? DEFINE_SECURITY_PARENTAGE : DO_NOT_DEFINE_SECURITY_PARENTAGE;
	}
}
