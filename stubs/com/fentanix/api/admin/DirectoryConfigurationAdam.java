// Stand-in for the content engine client API: DirectoryConfigurationAdam.
package com.fentanix.api.admin;

public interface DirectoryConfigurationAdam extends DirectoryConfiguration {
}
