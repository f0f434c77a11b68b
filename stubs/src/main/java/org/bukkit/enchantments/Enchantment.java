// Stand-in for org.bukkit.enchantments.Enchantment of the Bukkit API: the enchantment that MassRelay checks.
package org.bukkit.enchantments;

public enum Enchantment {
	FIRE_ASPECT
}
