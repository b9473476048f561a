// Stand-in for the content engine client API: CmDirectoryConfigurationOID.
package com.fentanix.api.admin;

public interface CmDirectoryConfigurationOID extends DirectoryConfiguration {
}
