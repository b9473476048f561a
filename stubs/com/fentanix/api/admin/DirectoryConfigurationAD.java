// Stand-in for the content engine client API: DirectoryConfigurationAD.
package com.fentanix.api.admin;

public interface DirectoryConfigurationAD extends DirectoryConfiguration {
}
