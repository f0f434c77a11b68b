// Stand-in for org.bukkit.entity.LivingEntity of the Bukkit API, in its old form: whole-number
// health and damage.
package org.bukkit.entity;

import org.bukkit.Location;

public class LivingEntity extends Entity {
	private int health = 20;

	public LivingEntity(Location location) {
		super(location);
	}

	public int getHealth() {
		return health;
	}

	public void damage(int amount, Entity source) {
		health = Math.max(0, health - amount);
	}
}
