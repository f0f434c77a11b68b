// Stand-in for org.bukkit.entity.Player of the Bukkit API and the server's side of it: an op flag
// and granted permissions, the messages sent in order, an inventory, a game mode, flight and
// velocity.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Effect;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.util.Vector;

public class Player extends LivingEntity implements CommandSender {
	private final String name;
	private boolean op;
	private final Set<String> permissions = new HashSet<String>();
	private final List<String> messages = new ArrayList<String>();
	private final PlayerInventory inventory = new PlayerInventory();
	private GameMode gameMode = GameMode.SURVIVAL;
	private boolean allowFlight;
	private Vector velocity = new Vector(0, 0, 0);

	public Player(String name, Location location) {
		super(location);
		this.name = name;
	}

	public String getName() { return name; }
	public boolean isOp() { return op; }
	public void setOp(boolean op) { this.op = op; }

	public void addPermission(String permission) {
		permissions.add(permission);
	}

	public boolean hasPermission(String permission) {
		return op || permissions.contains(permission);
	}

	public void sendMessage(String message) {
		messages.add(message);
	}

	public List<String> getMessages() {
		return messages;
	}

	public PlayerInventory getInventory() { return inventory; }
	public ItemStack getItemInHand() { return inventory.getItemInHand(); }
	public void setItemInHand(ItemStack item) { inventory.setItemInHand(item); }
	public GameMode getGameMode() { return gameMode; }
	public boolean getAllowFlight() { return allowFlight; }
	public void setAllowFlight(boolean allowFlight) { this.allowFlight = allowFlight; }
	/**
	 * Returns the stored vector itself, so changes to it stick; Bukkit returns a new one.
	 */
	public Vector getVelocity() { return velocity; }
	public void setVelocity(Vector velocity) { this.velocity = velocity; }

	/**
	 * Creative mode brings flight with it and survival mode takes it away, as on the server.
	 */
	public void setGameMode(GameMode gameMode) {
		this.gameMode = gameMode;
		allowFlight = gameMode == GameMode.CREATIVE;
	}

	public Location getEyeLocation() {
		return getLocation().add(0, 1.62, 0);
	}

	/**
	 * Walks the line of sight from the eyes in steps of a tenth of a block: the first block that
	 * is not air, else the block at the given distance. Only air is seen through here, as the
	 * plug-in's null asks.
	 */
	public Block getTargetBlock(HashSet<Byte> transparent, int maxDistance) {
		// The transparent set is ignored, so even a non-null set sees through air only, unlike
		// Bukkit.
		Location eye = getEyeLocation();
		Vector step = eye.getDirection().multiply(0.1);
		for (int i = 0; i < maxDistance * 10; i++) {
			if (eye.getBlock().getType() != Material.AIR) break;
			eye.add(step.getX(), step.getY(), step.getZ());
		}
		return eye.getBlock();
	}

	/**
	 * A new projectile of that class, shot from the eyes.
	 */
	public <T extends Projectile> T launchProjectile(Class<? extends T> projectile) {
		try {
			T launched = projectile.getConstructor(Location.class).newInstance(getEyeLocation());
			launched.setShooter(this);
			return launched;
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Recorded by the world, as the effects that it plays are.
	 */
	public void playEffect(Location location, Effect effect, int data) {
		location.getWorld().playEffect(location, effect, data);
	}
}
