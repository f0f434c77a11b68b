// Stand-in for org.bukkit.Material of the Bukkit API, in its old form: the materials that MassRelay uses.
package org.bukkit;

public enum Material {
	AIR, BEDROCK, DIAMOND_BLOCK, IRON_BLOCK, SIGN_POST, WALL_SIGN,
	COAL_ORE, IRON_ORE, LAPIS_ORE, REDSTONE_ORE, GOLD_ORE, DIAMOND_ORE,
	DIAMOND, REDSTONE, COAL, INK_SACK, IRON_SPADE
}
