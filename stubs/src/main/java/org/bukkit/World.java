// Stand-in for org.bukkit.World of the Bukkit API: keeps its blocks, sign lines and entities in
// memory, and records the explosions and effects asked of it; it simulates neither. It knows its
// server, so that its entities can raise events.
package org.bukkit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

public class World {
	private final String name;
	private final Server server;
	private final Map<List<Integer>, Material> blocks = new HashMap<List<Integer>, Material>();
	private final Map<List<Integer>, String[]> signs = new HashMap<List<Integer>, String[]>();
	private final List<Location> explosions = new ArrayList<Location>();
	private final List<Effect> effects = new ArrayList<Effect>();
	private final List<Entity> entities = new ArrayList<Entity>();

	public World(String name, Server server) {
		this.name = name;
		this.server = server;
	}

	public Server getServer() {
		return server;
	}

	public String getName() {
		return name;
	}

	public Block getBlockAt(int x, int y, int z) {
		return new Block(this, x, y, z);
	}

	/**
	 * Air where nothing was set.
	 */
	public Material getBlockTypeAt(int x, int y, int z) {
		Material type = blocks.get(Arrays.asList(x, y, z));
		return type == null ? Material.AIR : type;
	}

	/**
	 * Setting a block clears the sign lines it held.
	 */
	public void setBlockTypeAt(int x, int y, int z, Material type) {
		List<Integer> key = Arrays.asList(x, y, z);
		signs.remove(key);
		if (type == Material.AIR) blocks.remove(key);
		else blocks.put(key, type);
	}

	/**
	 * The four lines of the sign at this block, kept by the world.
	 */
	public String[] getSignLinesAt(int x, int y, int z) {
		return signs.computeIfAbsent(Arrays.asList(x, y, z), key -> new String[] { "", "", "", "" });
	}

	/**
	 * The Y of the highest block that is not air at this X and Z, 0 where there is none.
	 */
	public int getHighestBlockYAt(Location location) {
		Block column = location.getBlock();
		int highest = 0;
		for (List<Integer> key : blocks.keySet()) {
			if (key.get(0) == column.getX() && key.get(2) == column.getZ()) highest = Math.max(highest, key.get(1));
		}
		return highest;
	}

	/**
	 * The power is ignored, and only a copy of the point is kept.
	 */
	public void createExplosion(Location location, float power) {
		explosions.add(location.clone());
	}

	/**
	 * Only the effect is kept; its location and data are dropped.
	 */
	public void playEffect(Location location, Effect effect, int data) {
		effects.add(effect);
	}

	public List<Location> getExplosions() {
		return explosions;
	}

	public List<Effect> getEffects() {
		return effects;
	}

	public List<Entity> getEntities() {
		return entities;
	}
}
