// Stand-in for the content engine client API: CmDirectoryConfigurationConnections.
package com.fentanix.api.admin;

public interface CmDirectoryConfigurationConnections extends DirectoryConfiguration {
}
