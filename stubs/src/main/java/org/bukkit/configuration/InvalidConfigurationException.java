// Stand-in for org.bukkit.configuration.InvalidConfigurationException of the Bukkit API: a file
// that is not a valid configuration.
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {
	public InvalidConfigurationException(String message) {
		super(message);
	}
}
