// Stand-in for the content engine client API: CmDirectoryConfigurationDomino.
package com.fentanix.api.admin;

public interface CmDirectoryConfigurationDomino extends DirectoryConfiguration {
}
