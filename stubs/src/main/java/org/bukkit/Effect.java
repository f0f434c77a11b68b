// Stand-in for org.bukkit.Effect of the Bukkit API: the effects that MassRelay plays.
package org.bukkit;

public enum Effect {
	ENDER_SIGNAL, CLICK1
}
