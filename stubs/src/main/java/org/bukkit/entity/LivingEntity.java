// Stand-in for org.bukkit.entity.LivingEntity of the Bukkit API, in its old form: whole-number
// health and damage. Damage from an entity raises the event first, as on the server.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

public class LivingEntity extends Entity {
	private int health = 20;

	public LivingEntity(Location location) {
		super(location);
	}

	public int getHealth() {
		return health;
	}

	public void damage(int amount, Entity source) {
		EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(source, this, amount);
		getWorld().getServer().getPluginManager().callEvent(event);
		// Applies amount even if a listener changed the event's damage, unlike Bukkit.
		if (!event.isCancelled()) health = Math.max(0, health - amount);
	}
}
