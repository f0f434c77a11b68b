// Stand-in for org.bukkit.GameMode of the Bukkit API, in its old form.
package org.bukkit;

public enum GameMode {
	SURVIVAL,
	CREATIVE
}
