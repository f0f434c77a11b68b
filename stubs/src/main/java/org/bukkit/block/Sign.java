// Stand-in for org.bukkit.block.Sign of the Bukkit API: setLine changes this copy of the lines,
// update() writes them back to the world.
package org.bukkit.block;

public class Sign extends BlockState {
	private final String[] lines;

	public Sign(Block block) {
		super(block);
		lines = block.getWorld().getSignLinesAt(block.getX(), block.getY(), block.getZ()).clone();
	}

	public String getLine(int index) {
		return lines[index];
	}

	public void setLine(int index, String line) {
		lines[index] = line;
	}

	/**
	 * Returns true even after the block stops being a sign; Bukkit returns false.
	 */
	public boolean update() {
		System.arraycopy(lines, 0, block.getWorld().getSignLinesAt(block.getX(), block.getY(), block.getZ()), 0, lines.length);
		return true;
	}
}
