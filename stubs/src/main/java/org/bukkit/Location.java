// Stand-in for org.bukkit.Location of the Bukkit API: a point in a world with a yaw and a pitch.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.util.Vector;

/**
 * Unlike Bukkit's Location, this stub has no equals or hashCode, so two equal points compare by
 * identity.
 */
public class Location implements Cloneable {
	private World world;
	private double x;
	private double y;
	private double z;
	private float yaw;
	private float pitch;

	public Location(World world, double x, double y, double z) {
		this(world, x, y, z, 0, 0);
	}

	public Location(World world, double x, double y, double z, float yaw, float pitch) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
		this.yaw = yaw;
		this.pitch = pitch;
	}

	public World getWorld() { return world; }
	public double getX() { return x; }
	public double getY() { return y; }
	public double getZ() { return z; }
	public float getYaw() { return yaw; }
	public float getPitch() { return pitch; }
	public void setX(double x) { this.x = x; }
	public void setY(double y) { this.y = y; }
	public void setZ(double z) { this.z = z; }
	public void setYaw(float yaw) { this.yaw = yaw; }
	public void setPitch(float pitch) { this.pitch = pitch; }

	/**
	 * The block that holds this point: each coordinate is floored.
	 */
	public Block getBlock() {
		return world.getBlockAt((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
	}

	/**
	 * Only points in the same world have a distance, as on the server.
	 */
	public double distance(Location other) {
		if (other.world != world) throw new IllegalArgumentException("Cannot measure a distance between two worlds");
		return Math.sqrt((x - other.x) * (x - other.x) + (y - other.y) * (y - other.y) + (z - other.z) * (z - other.z));
	}

	public Location add(double x, double y, double z) {
		this.x += x;
		this.y += y;
		this.z += z;
		return this;
	}

	/**
	 * The unit vector of the look direction: yaw 0 faces +Z, yaw 90 faces -X, pitch 90 faces down.
	 */
	public Vector getDirection() {
		double horizontal = Math.cos(Math.toRadians(pitch));
		return new Vector(-horizontal * Math.sin(Math.toRadians(yaw)), -Math.sin(Math.toRadians(pitch)), horizontal * Math.cos(Math.toRadians(yaw)));
	}

	@Override
	public Location clone() {
		return new Location(world, x, y, z, yaw, pitch);
	}
}
