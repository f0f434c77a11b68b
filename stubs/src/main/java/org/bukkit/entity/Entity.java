// Stand-in for org.bukkit.entity.Entity of the Bukkit API: a thing at a location, listed by its
// world until it is removed.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {
	private Location location;

	public Entity(Location location) {
		this.location = location.clone();
		location.getWorld().getEntities().add(this);
	}

	public Location getLocation() {
		return location.clone();
	}

	public World getWorld() {
		return location.getWorld();
	}

	public boolean teleport(Location location) {
		getWorld().getEntities().remove(this);
		this.location = location.clone();
		getWorld().getEntities().add(this);
		return true;
	}

	public void remove() {
		getWorld().getEntities().remove(this);
	}
}
