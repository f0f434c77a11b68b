// Stand-in for org.bukkit.DyeColor of the Bukkit API: the colour that MassRelay uses, with its dye data.
package org.bukkit;

public enum DyeColor {
	BLUE((short) 4);

	private final short dyeData;

	DyeColor(short dyeData) {
		this.dyeData = dyeData;
	}

	public short getDyeData() {
		return dyeData;
	}
}
