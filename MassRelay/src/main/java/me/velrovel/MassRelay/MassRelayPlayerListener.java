package me.velrovel.MassRelay;

import org.bukkit.DyeColor;
import org.bukkit.Effect;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Sign;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.material.Dye;
import org.bukkit.util.Vector;

public class MassRelayPlayerListener implements Listener {

	MassRelay plugin;
	/**
	 * Set while a shield returns damage, so that the returned hit is not returned again.
	 */
	private boolean reflecting = false;

	public MassRelayPlayerListener(MassRelay plugin) {
		this.plugin = plugin;
	}

	/**
	 * Handles spaceship jumps, FTL toggling and coordinate signs on diamond blocks.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void ftl(PlayerInteractEvent event) {
		Player player = event.getPlayer();
		// A world not yet in the map is switched on the first time it is seen. The check after
		// this one then returns early only for worlds switched off on purpose.
		if (!plugin.getOn().containsKey(player.getWorld())) plugin.getOn().put(player.getWorld(), true);
		if (!plugin.getOn().get(player.getWorld())) return;
		//Jump forward if the ship is big enough, otherwise toggle ftl flying
		if (event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK) {
			if (player.getItemInHand().getType() == Material.DIAMOND || player.getItemInHand().getType() == Material.DIAMOND_BLOCK) {
				// A jump needs at least 9 diamonds or 1 diamond block plus redstone. Any smaller
				// stack, or having no redstone, toggles FTL flight instead.
				if ((((player.getItemInHand().getAmount() >= 9) && (player.getItemInHand().getType() == Material.DIAMOND)) || ((player.getItemInHand().getAmount() >= 1) && (player.getItemInHand().getType() == Material.DIAMOND_BLOCK))) && player.getInventory().contains(Material.REDSTONE)) {
					// Teleports the player in their looking direction, 20 blocks per diamond held
					// Range is 20 blocks per diamond and 180 per diamond block. Nine diamonds and
					// one diamond block both jump 180 blocks.
					int hyp = 0;
					if (player.getItemInHand().getType() == Material.DIAMOND) hyp = player.getItemInHand().getAmount() * 20;
					if (player.getItemInHand().getType() == Material.DIAMOND_BLOCK) hyp = player.getItemInHand().getAmount() * 20 * 9;
					//Offset along the horizontal facing direction
					double opposite = Math.sin(Math.toRadians(player.getLocation().getYaw())) * hyp;
					double adjacent = Math.cos(Math.toRadians(player.getLocation().getYaw())) * hyp;
					// Cloned so the player's own location is not changed before the teleport.
					Location teleLoc = player.getLocation().clone();
					// Yaw 0 faces +Z and yaw 90 faces -X, so X is subtracted and Z added. With nine
					// diamonds at yaw 90, hyp is 180 and X drops by 180 while Z is unchanged.
					teleLoc.setX(teleLoc.getX() - opposite);
					teleLoc.setZ(teleLoc.getZ() + adjacent);
					// One above the highest block, so the player lands standing on it rather than
					// inside it.
					teleLoc.setY(teleLoc.getWorld().getHighestBlockYAt(teleLoc) + 1);
					player.teleport(teleLoc);
					// Each jump burns one redstone from the first slot that holds it. The contains
					// check above guarantees the slot exists.
					// Burning the last one empties the slot.
					int slot = player.getInventory().first(Material.REDSTONE);
					int amount = player.getInventory().getItem(slot).getAmount();
					ItemStack newFuel = player.getInventory().getItem(slot);
					newFuel.setAmount(amount - 1);
					player.getInventory().setItem(slot, amount > 1 ? newFuel : null);
				} else {
					// Each right click with a smaller ship flips the player's ftl state; clicking a
					// block does both this toggle and the sign check below.
					if (!plugin.getFtl(player)) {
						plugin.setFtl(player, true);
					} else {
						plugin.setFtl(player, false);
					}
				}
			}
		}
		//Write the diamond block's location on a sign placed on it
		if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
			if (event.getClickedBlock().getType() == Material.DIAMOND_BLOCK) {
				if ((event.getClickedBlock().getRelative(BlockFace.UP).getType() == Material.SIGN_POST) || (event.getClickedBlock().getRelative(BlockFace.UP).getType() == Material.WALL_SIGN)) {
					Block block = event.getClickedBlock();
					Sign sign = (Sign) event.getClickedBlock().getRelative(BlockFace.UP).getState();
					// Writes the diamond block's own coordinates onto sign lines 1 to 3, leaving line 0
					// untouched.
					sign.setLine(1, Integer.toString(block.getX()));
					sign.setLine(2, Integer.toString(block.getY()));
					sign.setLine(3, Integer.toString(block.getZ()));
					sign.update();
				}
			}
		}
	}

	/**
	 * Handles spaceship speeds.
	 */
	@EventHandler
	public void ftlSpeed(PlayerMoveEvent event) {
		Player player = event.getPlayer();
		// A world missing from the on map is added as enabled, so relay features default to on
		// until a world is switched off.
		if (!plugin.getOn().containsKey(player.getWorld())) plugin.getOn().put(player.getWorld(), true);
		if (!plugin.getOn().get(player.getWorld())) return;
		//Disable flight when no ship is held
		if (player.getItemInHand().getType() != Material.DIAMOND && player.getItemInHand().getType() != Material.DIAMOND_BLOCK) {
			// Only players with the permission lose flight when the diamond leaves their hand.
			// Only they get flight from a ship, and creative flight is not the ship's to take.
			if (player.hasPermission("MassRelay.ftl") && player.getGameMode() != GameMode.CREATIVE) {
				player.setAllowFlight(false);
			}
		}
		if ((player.getItemInHand().getType() == Material.DIAMOND || player.getItemInHand().getType() == Material.DIAMOND_BLOCK) && player.hasPermission("MassRelay.ftl")) player.setAllowFlight(true);
		//Start moving in direction
		if (player.getItemInHand().getType() == Material.DIAMOND || player.getItemInHand().getType() == Material.DIAMOND_BLOCK) {
			if (plugin.getFtl(player)) {
				if (player.getInventory().contains(Material.REDSTONE)) {
					// Speed scales with the stack size in hand: facing straight ahead with 3 diamonds
					// gives a velocity of length 3; with 64, length 64.
					Vector dir = player.getLocation().getDirection();
					if (player.getItemInHand().getType() == Material.DIAMOND) dir = player.getLocation().getDirection().multiply(player.getItemInHand().getAmount());
					if (player.getItemInHand().getType() == Material.DIAMOND_BLOCK) dir = player.getLocation().getDirection().multiply(player.getItemInHand().getAmount() * 9);
					player.setVelocity(dir);
					// Each move event has a 5 percent chance of using one redstone, so about one
					// redstone is burned every 20 move events.
					if (Math.random() < 0.05) {
						int slot = player.getInventory().first(Material.REDSTONE);
						int amount = player.getInventory().getItem(slot).getAmount();
						ItemStack newFuel = player.getInventory().getItem(slot);
						newFuel.setAmount(amount - 1);
						player.getInventory().setItem(slot, amount > 1 ? newFuel : null);
					}
				} else { //Cancels if no more redstone
					plugin.setFtl(player, false);
				}
			}
		}
	}

	/**
	 * Handles the sending of probes.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void probeAction(PlayerInteractEvent event) {
		Player player = event.getPlayer();
		if (!plugin.getOn().containsKey(player.getWorld())) plugin.getOn().put(player.getWorld(), true);
		if (!plugin.getOn().get(player.getWorld())) return;
		// Both probe actions need a fire aspect iron shovel plus at least one diamond or diamond
		// block anywhere in the inventory.
		if (!player.hasPermission("MassRelay.probe")) return;
		if (event.getAction() == Action.LEFT_CLICK_AIR || event.getAction() == Action.LEFT_CLICK_BLOCK) {
			if (player.getItemInHand().containsEnchantment(Enchantment.FIRE_ASPECT)) { // Probe detected
				if (player.getItemInHand().getType() == Material.IRON_SPADE) {
					if (player.getInventory().contains(Material.DIAMOND) || player.getInventory().contains(Material.DIAMOND_BLOCK)) {
						// Targets up to 160 blocks away. Each probe uses up one shovel from the held
						// stack, and the last one empties the hand.
						probe(player.getTargetBlock(null, 160), player);
						if (player.getItemInHand().getAmount() == 1) {
							player.setItemInHand(null);
						} else {
							player.getItemInHand().setAmount(player.getItemInHand().getAmount() - 1);
						}
					} else {
						player.sendMessage("You must have a spaceship (diamond) in your inventory to use probes.");
						return;
					}
				}
			}
		}
		if (event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK) {
			if (player.getItemInHand().containsEnchantment(Enchantment.FIRE_ASPECT)) { // Probe detected
				if (player.getItemInHand().getType() == Material.IRON_SPADE) {
					if (player.getInventory().contains(Material.DIAMOND) || player.getInventory().contains(Material.DIAMOND_BLOCK)) {
						// Scanning only reports counts, so it leaves the shovel and the world unchanged.
						scan(player.getTargetBlock(null, 160), player);
					} else {
						player.sendMessage("You must have a spaceship (diamond) in your inventory to use probes.");
						return;
					}
				}
			}
		}
	}

	/**
	 * Calculates and prints to player the number of each ore type in a 5x5 column
	 * reaching from the impact block down to the bottom of the world.
	 * @param block the original impact block of the probe
	 * @param player the player using the probe
	 */
	public void scan(Block block, Player player) {
		Block start = block.getRelative(-2, 0, -2);
		// The end block's Y works out to 0 (target Y minus itself), so layers from the target down
		// to Y 1 are read and Y 0 is never reached. A target at Y 64 covers 64 layers of 25
		// blocks, 1600 blocks in all.
		Block end = block.getRelative(2, start.getY() * -1, 2);
		int Coal = 0;
		int Iron = 0;
		int Lapis = 0;
		int Redstone = 0;
		int Gold = 0;
		int Diamond = 0;
		int xIteration = 0;
		int yIteration = 0;
		// Starting corner block of the column
		Block startBlock = start;
		// Iterate through all blocks
		while (start.getY() > end.getY()) {
			while (start.getX() <= end.getX()) {
				while (start.getZ() <= end.getZ()) {
					if (start.getType() == Material.COAL_ORE) Coal++;
					if (start.getType() == Material.IRON_ORE) Iron++;
					if (start.getType() == Material.LAPIS_ORE) Lapis++;
					if (start.getType() == Material.REDSTONE_ORE) Redstone++;
					if (start.getType() == Material.GOLD_ORE) Gold++;
					if (start.getType() == Material.DIAMOND_ORE) Diamond++;
					start = start.getRelative(0, 0, 1);
				}
				xIteration++;
				// Resets Z to the first column and moves one step along X within the current
				// layer.
				start = startBlock.getRelative(xIteration, yIteration, 0);
			}
			yIteration--;
			xIteration = 0;
			// Moves down one layer and starts again at the first corner.
			start = startBlock.getRelative(0, yIteration, 0);
		}
		// Counts are sent as coal, iron, lapis, redstone, gold and diamond, in that order.
		player.sendMessage("C = " + Coal + ", I = " + Iron + ", L = " + Lapis + ", R = " + Redstone + ", G = " + Gold + ", D = " + Diamond);
	}

	/**
	 * Removes ore blocks in a 5x5 column reaching from the impact block down to the
	 * bottom of the world, gives their drops to the player and explodes them.
	 * @param block the original impact block of the probe
	 * @param player the player using the probe
	 */
	public void probe(Block block, Player player) {
		Block start = block.getRelative(-2, 0, -2);
		Block end = block.getRelative(2, start.getY() * -1, 2);
		int xIteration = 0;
		int yIteration = 0;
		// Starting corner block of the column
		Block startBlock = start;
		// Same bounds as scan: X and Z run from target -2 to +2 and Y from the target down to 1,
		// rebuilt from startBlock at each row and layer.
		// Iterate through all blocks
		while (start.getY() > end.getY()) {
			while (start.getX() <= end.getX()) {
				while (start.getZ() <= end.getZ()) {
					if (start.getType() == Material.COAL_ORE) {
						player.getInventory().addItem(new ItemStack(Material.COAL, 1));
						start.setType(Material.AIR);
						// The explosion runs after the ore is set to air, and it can change blocks
						// the loop has not read yet. Those blocks are checked after the blast, not
						// before.
						start.getWorld().createExplosion(start.getLocation(), 4.0F);
					}
					// These are plain ifs, not else-ifs. A block already set to air fails every
					// later check, so each block gives at most one drop.
					if (start.getType() == Material.IRON_ORE) {
						player.getInventory().addItem(new ItemStack(Material.IRON_ORE, 1));
						start.setType(Material.AIR);
						start.getWorld().createExplosion(start.getLocation(), 4.0F);
					}
					if (start.getType() == Material.LAPIS_ORE) {
						Dye lapis = new Dye();
						lapis.setColor(DyeColor.BLUE);
						// A lapis block gives 6 blue dye, redstone ore gives 4 redstone, and every
						// other ore gives 1 item.
						ItemStack lapisStack = lapis.toItemStack(6);
						player.getInventory().addItem(lapisStack);
						start.setType(Material.AIR);
						start.getWorld().createExplosion(start.getLocation(), 4.0F);
					}
					if (start.getType() == Material.REDSTONE_ORE) {
						player.getInventory().addItem(new ItemStack(Material.REDSTONE, 4));
						start.setType(Material.AIR);
						start.getWorld().createExplosion(start.getLocation(), 4.0F);
					}
					if (start.getType() == Material.GOLD_ORE) {
						player.getInventory().addItem(new ItemStack(Material.GOLD_ORE, 1));
						start.setType(Material.AIR);
						start.getWorld().createExplosion(start.getLocation(), 4.0F);
					}
					if (start.getType() == Material.DIAMOND_ORE) {
						player.getInventory().addItem(new ItemStack(Material.DIAMOND, 1));
						start.setType(Material.AIR);
						start.getWorld().createExplosion(start.getLocation(), 4.0F);
					}
					start = start.getRelative(0, 0, 1);
				}
				xIteration++;
				start = startBlock.getRelative(xIteration, yIteration, 0);
			}
			yIteration--;
			xIteration = 0;
			start = startBlock.getRelative(0, yIteration, 0);
		}
	}

	/**
	 * Handles spaceship shields.
	 */
	@EventHandler
	public void shield(EntityDamageByEntityEvent event) {
		if (!(event.getEntity() instanceof Player)) return;
		Player damagee = (Player) event.getEntity();
		if (!plugin.getOn().containsKey(damagee.getWorld())) plugin.getOn().put(damagee.getWorld(), true);
		if (!plugin.getOn().get(damagee.getWorld())) return;
		if (damagee.getItemInHand().getType() == Material.DIAMOND || damagee.getItemInHand().getType() == Material.DIAMOND_BLOCK) {
			if (damagee.getInventory().contains(Material.REDSTONE)) {
				if (damagee.getItemInHand().getType() == Material.DIAMOND_BLOCK) {
					int damage = event.getDamage();
					if (event.getDamager() instanceof LivingEntity && !reflecting) {
						LivingEntity damager = (LivingEntity) event.getDamager();
						reflecting = true;
						damager.damage(damage, damagee);
						reflecting = false;
					} else if (event.getDamager() instanceof Projectile) {
						Projectile projectile = (Projectile) event.getDamager();
						damagee.launchProjectile(projectile.getClass());
						projectile.remove();
					}
				}
				event.setCancelled(true);
				damagee.playEffect(damagee.getLocation(), Effect.CLICK1, 0);
				int slot = damagee.getInventory().first(Material.REDSTONE);
				int amount = damagee.getInventory().getItem(slot).getAmount();
				ItemStack newFuel = damagee.getInventory().getItem(slot);
				newFuel.setAmount(amount - 1);
				damagee.getInventory().setItem(slot, amount > 1 ? newFuel : null);
			}
		}
	}

	/**
	 * Handles all thanix activity.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void thanix(PlayerInteractEvent event) {
		Player player = event.getPlayer();
		if (!plugin.getOn().containsKey(player.getWorld())) plugin.getOn().put(player.getWorld(), true);
		if (!plugin.getOn().get(player.getWorld())) return;
		if (event.getAction() == Action.LEFT_CLICK_AIR || event.getAction() == Action.LEFT_CLICK_BLOCK) {
			if (player.getItemInHand().getType() == Material.DIAMOND_BLOCK) {
				if (player.getInventory().contains(Material.REDSTONE) && player.getInventory().contains(Material.IRON_BLOCK)) {
					for (int size = player.getItemInHand().getAmount(); size > 0; size--) {
						Block block = player.getTargetBlock(null, 320);
						Location loc = new Location(block.getWorld(), block.getX() + .5, block.getY() + .5, block.getZ() + .5);
						block.getWorld().createExplosion(loc, 4.0F);
					}
					int slot = player.getInventory().first(Material.REDSTONE);
					int amount = player.getInventory().getItem(slot).getAmount();
					ItemStack newFuel = player.getInventory().getItem(slot);
					newFuel.setAmount(amount - 1);
					player.getInventory().setItem(slot, amount > 1 ? newFuel : null);
					slot = player.getInventory().first(Material.IRON_BLOCK);
					amount = player.getInventory().getItem(slot).getAmount();
					newFuel = player.getInventory().getItem(slot);
					newFuel.setAmount(amount - 1);
					player.getInventory().setItem(slot, amount > 1 ? newFuel : null);
				}
			}
		}
	}
}
