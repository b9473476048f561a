// Stand-in for the content engine client API: DirectoryConfigurationSunOne.
package com.fentanix.api.admin;

public interface DirectoryConfigurationSunOne extends DirectoryConfiguration {
}
