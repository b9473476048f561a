// Stand-in for the document-management host's plug-in API: the host's callbacks handed to a
// service. The plug-in calls none of its members.
package com.ibm.ecm.extension;

public class PluginServiceCallbacks {
}
