// Stand-in for the content engine client API: DirectoryConfigurationNovell.
package com.fentanix.api.admin;

public interface DirectoryConfigurationNovell extends DirectoryConfiguration {
}
