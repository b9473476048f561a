// Stand-in for the content engine client API: CmDirectoryConfigurationRadiantOne.
package com.fentanix.api.admin;

public interface CmDirectoryConfigurationRadiantOne extends DirectoryConfiguration {
}
