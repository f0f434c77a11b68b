package me.velrovel.MassRelay;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.util.Vector;

public class MassRelayPlayerListener implements Listener {
	
	MassRelay plugin;
	
	public MassRelayPlayerListener(MassRelay instance) 
	{
		plugin = instance;
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public void ftl(PlayerInteractEvent event)
	{
		// A world missing from the on map is added as enabled, so relay features default to on
		// until a world is switched off.
		if(plugin.getOn().containsKey(event.getPlayer().getWorld())==false)
		{
			plugin.getOn().put(event.getPlayer().getWorld(), true);
		}
		if(plugin.getOn().get(event.getPlayer().getWorld())==false)
		{
			return;
		}
		// Each right click with a diamond flips the player's ftl state; clicking a block does both
		// this toggle and the sign check below.
		if((event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK) && event.getPlayer().getItemInHand().getType() == Material.DIAMOND)
		{	
				if(plugin.getFtl(event.getPlayer()) == false)
				{
					plugin.setFtl(event.getPlayer(), true);
				}
				else
				{
					plugin.setFtl(event.getPlayer(), false);
				}
		}
		if(event.getAction() == Action.RIGHT_CLICK_BLOCK && event.getClickedBlock().getType() == Material.DIAMOND_BLOCK && (event.getClickedBlock().getRelative(BlockFace.UP).getType() == Material.SIGN_POST || event.getClickedBlock().getRelative(BlockFace.UP).getType() == Material.WALL_SIGN))
		{
			Block thisBlock = event.getClickedBlock();
			Sign sign = (Sign)event.getClickedBlock().getRelative(BlockFace.UP).getState();
			// Writes the diamond block's own coordinates onto sign lines 1 to 3, leaving line 0
			// untouched.
			sign.setLine(1, Integer.toString(thisBlock.getX()));
			sign.setLine(2, Integer.toString(thisBlock.getY()));
			sign.setLine(3, Integer.toString(thisBlock.getZ()));
			sign.update();
		}
	}
	
	@EventHandler
	public void ftlSpeed(PlayerMoveEvent event)
	{
		if(plugin.getOn().containsKey(event.getPlayer().getWorld())==false)
		{
			plugin.getOn().put(event.getPlayer().getWorld(), true);
		}
		if(plugin.getOn().get(event.getPlayer().getWorld())==false)
		{
			return;
		}
		// Only players with the permission lose flight when the diamond leaves their hand.
		if(event.getPlayer().getItemInHand().getType() != Material.DIAMOND && event.getPlayer().hasPermission("MassRelay.ftl") == true)
		{
			event.getPlayer().setAllowFlight(false);
		}
		if(event.getPlayer().getItemInHand().getType() == Material.DIAMOND && plugin.getFtl(event.getPlayer()))
		{
			event.getPlayer().setAllowFlight(true);
			// Speed scales with the stack size in hand: facing straight ahead with 3 diamonds
			// gives a velocity of length 3; with 64, length 64.
			Vector dir0 = event.getPlayer().getLocation().getDirection().multiply(event.getPlayer().getItemInHand().getAmount());
			Vector dir = new Vector(dir0.getX(),dir0.getY(),dir0.getZ());
			event.getPlayer().setVelocity(dir);
		}
	}
		
}
