// Stand-in for org.bukkit.event.entity.EntityDamageByEntityEvent of the Bukkit API, in its old
// form with whole-number damage: one entity damages another, unless a listener cancels it.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public class EntityDamageByEntityEvent extends Event {
	private final Entity damager;
	private final Entity entity;
	private final int damage;
	private boolean cancelled;

	public EntityDamageByEntityEvent(Entity damager, Entity entity, int damage) {
		this.damager = damager;
		this.entity = entity;
		// Damage is fixed here; Bukkit's event also has setDamage.
		this.damage = damage;
	}

	public Entity getDamager() { return damager; }
	public Entity getEntity() { return entity; }
	public int getDamage() { return damage; }
	public boolean isCancelled() { return cancelled; }
	public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
