// Stand-in for org.bukkit.block.Block of the Bukkit API: one block position; its type is kept by
// its world.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class Block {
	private final World world;
	private final int x;
	private final int y;
	private final int z;

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public World getWorld() { return world; }
	public int getX() { return x; }
	public int getY() { return y; }
	public int getZ() { return z; }

	public Material getType() {
		return world.getBlockTypeAt(x, y, z);
	}

	public void setType(Material type) {
		world.setBlockTypeAt(x, y, z, type);
	}

	public Block getRelative(int modX, int modY, int modZ) {
		return world.getBlockAt(x + modX, y + modY, z + modZ);
	}

	public Block getRelative(BlockFace face) {
		// Only Y is offset; Bukkit also applies the face's X and Z.
		return getRelative(0, face.getModY(), 0);
	}

	public Location getLocation() {
		return new Location(world, x, y, z);
	}

	/**
	 * A Sign for a sign post or a wall sign.
	 */
	public BlockState getState() {
		if (getType() == Material.SIGN_POST || getType() == Material.WALL_SIGN) return new Sign(this);
		return new BlockState(this);
	}
}
