// Stand-in for the content engine client API: Realm.
package com.fentanix.api.security;

import com.fentanix.api.core.IndependentObject;

public interface Realm extends IndependentObject {
}
