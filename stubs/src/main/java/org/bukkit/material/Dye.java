// Stand-in for org.bukkit.material.Dye of the Bukkit API: a dye of one colour.
package org.bukkit.material;

import org.bukkit.DyeColor;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class Dye {
	private DyeColor color;

	public void setColor(DyeColor color) {
		this.color = color;
	}

	public ItemStack toItemStack(int amount) {
		return new ItemStack(Material.INK_SACK, amount, color.getDyeData());
	}
}
