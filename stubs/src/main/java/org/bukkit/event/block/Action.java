// Stand-in for org.bukkit.event.block.Action of the Bukkit API: the clicks of a PlayerInteractEvent.
package org.bukkit.event.block;

public enum Action {
	/**
	 * Bukkit also has PHYSICAL.
	 */
	LEFT_CLICK_AIR, LEFT_CLICK_BLOCK, RIGHT_CLICK_AIR, RIGHT_CLICK_BLOCK
}
