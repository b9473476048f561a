// Stand-in for the content engine client API: CmDirectoryConfigurationVMM.
package com.fentanix.api.admin;

public interface CmDirectoryConfigurationVMM extends DirectoryConfiguration {
}
