// Stand-in for org.bukkit.block.BlockFace of the Bukkit API: the faces that MassRelay uses.
package org.bukkit.block;

public enum BlockFace {
	UP(1), DOWN(-1);

	private final int modY;

	BlockFace(int modY) {
		this.modY = modY;
	}

	public int getModY() {
		return modY;
	}
}
