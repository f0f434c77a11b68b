// Stand-in for org.bukkit.event.EventPriority of the Bukkit API: handlers are called in this
// order, HIGHEST last.
package org.bukkit.event;

public enum EventPriority {
	/**
	 * Bukkit also has LOWEST, LOW, HIGH and MONITOR.
	 */
	NORMAL, HIGHEST
}
