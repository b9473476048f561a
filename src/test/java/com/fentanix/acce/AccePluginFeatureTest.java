package com.fentanix.acce;

import static org.junit.Assert.assertEquals;

import java.util.Locale;
import java.util.ResourceBundle;

import org.junit.Test;

public class AccePluginFeatureTest {
	@Test
	public void featureTextsComeFromTheBundle() {
		ResourceBundle labels = ResourceBundle.getBundle("com.fentanix.acce.messages.labels", Locale.ENGLISH);
		AccePluginFeature feature = new AccePluginFeature();
		assertEquals(labels.getString("ACCE_FEATURE_NAME"), feature.getName(Locale.ENGLISH));
		assertEquals(labels.getString("ACCE_FEATURE_DESCRIPTION"), feature.getDescription(Locale.ENGLISH));
		assertEquals(labels.getString("ACCE_FEATURE_TOOLTIP"), feature.getFeatureIconTooltipText(Locale.ENGLISH));
	}
}
