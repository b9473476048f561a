// Stand-in for the content engine client API: DirectoryConfigurationIBM.
package com.fentanix.api.admin;

public interface DirectoryConfigurationIBM extends DirectoryConfiguration {
}
