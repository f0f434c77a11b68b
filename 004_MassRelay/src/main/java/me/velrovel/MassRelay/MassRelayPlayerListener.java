package me.velrovel.MassRelay;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;

public class MassRelayPlayerListener implements Listener {
	MassRelay p;

	public MassRelayPlayerListener(MassRelay plugin) {
		p = plugin;
	}

	@EventHandler(priority = EventPriority.HIGHEST)
	public void ftl(PlayerInteractEvent event) {
		Player player = event.getPlayer();
		if (event.getAction() == Action.RIGHT_CLICK_AIR
				|| event.getAction() == Action.RIGHT_CLICK_BLOCK) {
			if (player.getItemInHand().getType() == Material.DIAMOND) {
				// Jump 100 blocks per held diamond in the facing direction,
				// landing on top of the highest block there
				int hyp = player.getItemInHand().getAmount() * 100;
				double opposite = Math
						.sin(Math.toRadians(player.getLocation().getYaw() * 1.0f))
						* hyp;
				double adjacent = Math
						.cos(Math.toRadians(player.getLocation().getYaw() * 1.0f))
						* hyp;
				// Cloned so the player's own location is not changed before the teleport.
				Location teleLoc = player.getLocation().clone();
				// Yaw 0 faces +Z and yaw 90 faces -X, so X is subtracted and Z added. With two
				// diamonds at yaw 90, hyp is 200 and X drops by 200 while Z is unchanged.
				teleLoc.setX((teleLoc.getX() - opposite));
				teleLoc.setZ((teleLoc.getZ() + adjacent));
				// One above the highest block, so the player lands standing on it rather than
				// inside it.
				teleLoc.setY(teleLoc.getWorld().getHighestBlockYAt(teleLoc) + 1);
				player.teleport(teleLoc);
			}
		}
	}
}
