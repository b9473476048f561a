// Stand-in for the content engine client API: CustomObject.
package com.fentanix.api.core;

public interface CustomObject extends Subscribable {
}
