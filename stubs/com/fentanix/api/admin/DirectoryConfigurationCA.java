// Stand-in for the content engine client API: DirectoryConfigurationCA.
package com.fentanix.api.admin;

public interface DirectoryConfigurationCA extends DirectoryConfiguration {
}
