// Stand-in for the content engine client API: ChoiceList.
package com.fentanix.api.admin;

import com.fentanix.api.core.IndependentlyPersistableObject;

public interface ChoiceList extends IndependentlyPersistableObject {
	com.fentanix.api.collection.ChoiceList get_ChoiceValues();
}
