/*
 * Runs a Bukkit plugin that builds bedrock relay structures in a world and teleports players
 * between them by numeric address. Relay positions are kept in two maps keyed by
 * "x@@@y@@@z@@@world" text: primaryRelays holds one relay per cluster with a whole-number address,
 * and secondaryRelays holds every relay, primaries included, with cluster members addressed as
 * cluster.member. onEnable reads both maps from serialized files and then reads the YAML config,
 * so its height, cluster size and range settings apply to later generaterelays runs, which add
 * relays and write the files back. The relay command finds the relay under the player's feet,
 * checks its diamond core and looks up the address: primary to primary with no range limit,
 * otherwise any relay in the same world within secondaryRelayRange. Separate sign-marked prototype
 * pads link two fixed coordinates.
 */
package me.velrovel.MassRelay;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class MassRelay extends JavaPlugin{
	/**
	 * Primary relays only, one per cluster; the value is the cluster number as a whole-number
	 * double such as 3.0. Keys come from locationToString, so lookups must use integer block
	 * coordinates.
	 */
	private HashMap<String, Double> primaryRelays = new HashMap<String, Double>();
	/**
	 * Every relay, including each primary under the same key and address, so the standing-on-relay
	 * checks and the range searches cover primaries too. Member addresses such as 3.01 are the
	 * only values that are not whole numbers.
	 */
	private HashMap<String, Double> secondaryRelays = new HashMap<String, Double>();
	private final String configname = "config.yml";
	private boolean randomRelayHeight = false;
	/**
	 * Default Y for generated relays; when randomRelayHeight is on, each relay instead gets a
	 * height from 7 to 245.
	 */
	private int relayHeight = 245;
	/**
	 * Relays per cluster, counting the primary, so 100 gives one primary and 99 members numbered 1
	 * to 99; it also sets the padding width of member addresses.
	 */
	private int relaysPerCluster = 100;
	/**
	 * Maximum straight-line distance, in blocks, for range jumps. Members are spread up to 50000
	 * on X and Z from their primary, so two members of one cluster are at most about 141421 apart,
	 * and the default 150000 reaches the whole cluster.
	 */
	private int secondaryRelayRange = 150000;
	private Listener playerListener = new MassRelayPlayerListener(this);
	/**
	 * Per-player flag keyed by player name; getFtl stores false on the first read of a name.
	 */
	private HashMap<String, Boolean> ftl = new HashMap<String, Boolean>();
	/**
	 * Per-world switch read from the worlds section of the config. It holds only the worlds loaded
	 * when loadConfig runs; the relay v command shows its value.
	 */
	private Map<World,Boolean> worldsTable = new HashMap<World,Boolean>();

	public void onDisable() {
		System.out.println(this+" is now disabled!");
	}

	/**
	 * Both maps load in one try block, so if the primary file fails the secondary file is never
	 * read, and if only the secondary file fails the primaries stay loaded beside an empty
	 * secondary map. The config is read after the maps and before the listener is registered; a
	 * failed read leaves the field defaults in place.
	 */
	public void onEnable() {
		try {
			primaryRelays=(HashMap<String, Double>) SLAPI.load("primaryRelays.bin");
			secondaryRelays=(HashMap<String, Double>) SLAPI.load("secondaryRelays.bin");
		} catch (Exception e) {
			System.out.println("primaryRelays.bin or secondaryRelays.bin cannot be found! If this is your first time running the MassRelay plugin, run the command 'generaterelays worldname number' where worldname is the world you want to generate relays in and number is the number of clusters you want to create.");
		}
		if (!loadConfig()) {
			System.out.println(this+" has encountered an error while reading the configuration file, continuing with defaults");
		}
		getServer().getPluginManager().registerEvents(playerListener, this);
		System.out.println(this+" is now enabled!");
	}

	/**
	 * Dispatches on the command name; returning false makes Bukkit show the command's usage text,
	 * while returning true marks the command as handled.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		if (cmd.getName().equalsIgnoreCase("generaterelays")) {
			Player player = null;
			if (sender instanceof Player)
				player = (Player) sender;
			// generaterelays is console-only; a player gets a refusal and false.
			if (player != null) {
				sender.sendMessage("This command can only be run from the console.");
				return false;
			} else {
				if (args.length<1){
					sender.sendMessage("you must specify a world after the command");
					sender.sendMessage(cmd.getUsage());
					return true;
				}
				World world = getServer().getWorld(args[0]);
				if (world == null) {
					sender.sendMessage("there is no loaded world named "+args[0]);
					sender.sendMessage(cmd.getUsage());
					return true;
				}
				// Without a count the default is 500. A count is read only when exactly two
				// arguments are given, so any further arguments leave the default.
				int galaxies = 500;
				if (args.length == 2) {
					galaxies = Integer.parseInt(args[1]);
				}
				// Because i is reset to the number of primaries at the top of each pass, the count
				// acts as a target total: with 3 primaries stored and a count of 5, passes make
				// relays 3 and 4, then i reaches 5 and the loop stops.
				for (double i = 0; i<galaxies; i++) {
					//numbering continues after the primary relays that already exist
					i = primaryRelays.size();
					// Random X and Z lie in [-29975000, 29975000) before truncation toward zero;
					// primary number 0 is placed at 0,0 instead.
					int gRanX = (int)( Math.random() * 59950000 - 29975000);
					int gRanZ = (int)( Math.random() * 59950000 - 29975000);
					if (i==0) {
						gRanX = 0;
						gRanZ = 0;
					}
					int gY = relayHeight;
					if(randomRelayHeight){
						// Math.random()*239 + 7 lies in [7, 246), so the truncated height is 7 to
						// 245.
						gY = (int)(Math.random()*239 + 7  );
					}
					Location gRelay = new Location(world,gRanX,gY,gRanZ);
					Block block = gRelay.getBlock();
					// The stored key is this origin block, which is the block a player must stand
					// on for the relay command to find the relay.
					buildRelay(block);
					//extra columns above and below that mark a primary relay
					block.getRelative(-2,-1,0).setType(Material.BEDROCK);
					block.getRelative(1,-1,0).setType(Material.BEDROCK);
					block.getRelative(-2,-2,0).setType(Material.BEDROCK);
					block.getRelative(1,-2,0).setType(Material.BEDROCK);
					block.getRelative(-2,-3,0).setType(Material.BEDROCK);
					block.getRelative(1,-3,0).setType(Material.BEDROCK);
					block.getRelative(1,-4,0).setType(Material.BEDROCK);
					block.getRelative(1,-5,0).setType(Material.BEDROCK);
					block.getRelative(-2,6,0).setType(Material.BEDROCK);
					block.getRelative(1,6,0).setType(Material.BEDROCK);
					block.getRelative(-2,7,0).setType(Material.BEDROCK);
					block.getRelative(1,7,0).setType(Material.BEDROCK);
					block.getRelative(-2,8,0).setType(Material.BEDROCK);
					block.getRelative(1,8,0).setType(Material.BEDROCK);
					block.getRelative(1,9,0).setType(Material.BEDROCK);
					block.getRelative(1,10,0).setType(Material.BEDROCK);

					// The primary goes into both maps with address i, e.g. 3.0, so it can be
					// reached by number from other primaries and also from relays within range.
					primaryRelays.put(gRanX+"@@@"+gY+"@@@"+gRanZ+"@@@"+world.getName(),i);
					secondaryRelays.put(gRanX+"@@@"+gY+"@@@"+gRanZ+"@@@"+world.getName(),i);
					System.out.println("Generated primary mass relay "+i+" at X:"+gRelay.getX()+" Z:"+gRelay.getZ());
					// j starts at 1 because the primary is the cluster's first relay, which leaves
					// relaysPerCluster - 1 members.
					for(int j = 1; j<relaysPerCluster; j++) {
						// Members lie within [-50000, 50000) of the primary on X and Z.
						int rRanX = (int)( Math.random() * 100000 - 50000);
						int rRanZ = (int)( Math.random() * 100000 - 50000);
						int rX = (int)(gRelay.getX()+rRanX);
						int rZ = (int)(gRelay.getZ()+rRanZ);
						int rY = relayHeight;
						if(randomRelayHeight){
							rY = (int)(Math.random()*239 + 7  );
						}
						Location rRelay = new Location(world,rX,rY,rZ);
						Block rBlock = rRelay.getBlock();
						buildRelay(rBlock);
						// The address is built as text, so cluster 3 and j = 12 give "3.12",
						// parsed as 3.12.
						// j is padded to the width of the largest j, so that with 100 relays j = 1
						// gives "3.01" and does not share 3.1 with j = 10.
						double address = Double.parseDouble((int)i+"."+String.format("%0"+Integer.toString(relaysPerCluster-1).length()+"d", j));
						// A member that lands on a position already stored overwrites that key's
						// address.
						secondaryRelays.put(rX+"@@@"+rY+"@@@"+rZ+"@@@"+world.getName(), address);
						System.out.println("Generated secondary mass relay "+address+" at X:"+rRelay.getX()+" Z:"+rRelay.getZ());
					}
				}
				// Both maps are rewritten in full after every run, so the files hold all relays
				// made so far. A failed save is only printed, and the in-memory relays still work
				// until restart.
				try {
					SLAPI.save(primaryRelays,"primaryRelays.bin");
					SLAPI.save(secondaryRelays,"secondaryRelays.bin");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		} else if (cmd.getName().equalsIgnoreCase("relay")) {
			// Only players can use relay; the console gets false.
			if (sender instanceof Player){
				Player player = (Player) sender;
				if (!player.hasPermission("MassRelay.relay")){
					player.sendMessage("You do not have permission to use relays.");
					return true;
				}
				if (args.length<1) {
					// The key is the block under the player, so the player must stand on a relay's
					// origin block; secondaryRelays is searched because it holds the primaries
					// too.
					if(secondaryRelays.containsKey(locationToString(player.getLocation().getBlock().getRelative(BlockFace.DOWN).getLocation()))) {
						player.sendMessage("You are currently standing in relay "+secondaryRelays.get(locationToString(player.getLocation().getBlock().getRelative(BlockFace.DOWN).getLocation())));
						// The core sits at (-2,2,0) from the origin and the maintenance door at
						// (-1,2,0), matching buildRelay. A missing core sets the door to AIR and a
						// present core resets it to BEDROCK, so the door follows the core each
						// time the command runs.
						if(player.getLocation().getBlock().getRelative(BlockFace.DOWN).getRelative(-2,2,0).getType() != Material.DIAMOND_BLOCK){
							player.sendMessage("The element zero core in this relay is missing. Opening maintenance door...");
							player.getLocation().getBlock().getRelative(BlockFace.DOWN).getRelative(-1,2,0).setType(Material.AIR);
						}
						if(player.getLocation().getBlock().getRelative(BlockFace.DOWN).getRelative(-2,2,0).getType() == Material.DIAMOND_BLOCK){
							player.getLocation().getBlock().getRelative(BlockFace.DOWN).getRelative(-1,2,0).setType(Material.BEDROCK);
						}
					} else {
						// Prototype travel: the player stands on the diamond block of a pad,
						// inside its sign block, and that sign holds 'a' and the destination's
						// coordinates.
						if(isPrototype(player.getLocation().getBlock().getRelative(BlockFace.DOWN))) {
							Block aRelay = player.getLocation().getBlock().getRelative(BlockFace.DOWN);
							// The cast holds because isPrototype passes only when the block above
							// the diamond is a sign post or wall sign.
							Sign aSign = (Sign) player.getLocation().getBlock().getState();
							String aType = aSign.getLine(0);
							int aX = 0;
							int aY = 0;
							int aZ = 0;
							if (!aType.equalsIgnoreCase("a")){
								player.sendMessage("You can only travel from an 'a' prototype relay to a 'b' prototype relay");
								return true;
							}
							try{
								String line = aSign.getLine(1);
								aX = Integer.parseInt(line);
								line = aSign.getLine(2);
								aY = Integer.parseInt(line);
								line = aSign.getLine(3);
								aZ = Integer.parseInt(line);
							}catch(NumberFormatException nfe){
								player.sendMessage("Prototype relay sign must have x, y, and z coordinates of destination on the second, third, and fourth lines.");
								return true;
							}
							// A negative X or Z is lowered by one, so a sign value of -5 selects
							// block -6 while 5 selects block 5; Y is used as written.
							if(aX<0){
								aX--;
							}
							if(aZ<0){
								aZ--;
							}
							Location relay = new Location(player.getWorld(),aX+0.5,aY+0.5,aZ+0.5);
							// The destination must itself be a complete prototype pad, with its
							// sign one block above its diamond.
							if(isPrototype(relay.getBlock())){
								Sign bSign = (Sign) new Location(player.getWorld(),aX+0.5,aY+1.5,aZ+0.5).getBlock().getState();
								String bType = bSign.getLine(0);
								int bX = 0;
								int bY = 0;
								int bZ = 0;
								if(!bType.equalsIgnoreCase("b")){
									player.sendMessage("Destination prototype relay is not a type 'b' prototype relay.");
									return true;
								}
								try {
									String line = bSign.getLine(1);
									bX = Integer.parseInt(line);
									line = bSign.getLine(2);
									bY = Integer.parseInt(line);
									line = bSign.getLine(3);
									bZ = Integer.parseInt(line);
								} catch(NumberFormatException nfe){
									player.sendMessage("Prototype relay sign must have x, y, and z coordinates of destination on the second, third, and fourth lines.");
									return true;
								}
								if(bX<0){
									bX--;
								}
								if(bZ<0){
									bZ--;
								}
								// The b sign's coordinates, after the same shift for negative
								// values, must name the origin's diamond block, so a pair works
								// only when each sign points at the other.
								if(bX!=aRelay.getX()||bY!=aRelay.getY()||bZ!=aRelay.getZ()){
									player.sendMessage("Destination prototype relay is not paired with origin prototype relay.");
									return true;
								}
								// The player lands on top of the destination diamond, inside its
								// sign block, and keeps their facing; travel runs only from an 'a'
								// pad to a 'b' pad.
								player.teleport(new Location(player.getWorld(),aX+0.5,aY+1,aZ+0.5,player.getLocation().getYaw(),player.getLocation().getPitch()));
								player.getWorld().playEffect(new Location(player.getWorld(),aX+0.5,aY+1,aZ+0.5), Effect.ENDER_SIGNAL, 0);
							} else {
								player.sendMessage("Destination prototype relay inactive");
							}
							return true;
						}
						player.sendMessage("You are not standing in a relay.");
					}
					return true;
				} else if(args[0].equalsIgnoreCase("v")) {
					player.sendMessage(this.toString());
					player.sendMessage("FTL Drives: "+this.getOn().get(player.getWorld()));
					return true;
				}
				// Any other first argument is an address: 3 selects primary 3 and 3.01 selects
				// member 1 of cluster 3. Addresses are compared as doubles, so 3.10 and 3.1 are
				// the same address.
				Double address = 0.0;
				try {
					address = Double.parseDouble(args[0]);
				} catch (NumberFormatException nfe) {
					player.sendMessage(cmd.getUsage());
					return true;
				}
				Location playerLoc = player.getLocation();
				// Jumps start only from a relay origin; the local door is closed first when the
				// local core is present.
				if (secondaryRelays.containsKey(locationToString(player.getLocation().getBlock().getRelative(BlockFace.DOWN).getLocation()))){
					if(player.getLocation().getBlock().getRelative(BlockFace.DOWN).getRelative(-2,2,0).getType() == Material.DIAMOND_BLOCK){
						player.getLocation().getBlock().getRelative(BlockFace.DOWN).getRelative(-1,2,0).setType(Material.BEDROCK);
					}
					// A whole-number address typed on a primary is first matched against the
					// primaries in any world and at any distance; both the local core and the
					// target core must be diamond blocks.
					if (primaryRelays.containsKey(locationToString(player.getLocation().getBlock().getRelative(BlockFace.DOWN).getLocation())) && address%1 == 0){
						for (String sRelay : primaryRelays.keySet()) {
							Location relay = stringToLocation(sRelay);
							double dAddress = primaryRelays.get(sRelay);
							if(address%1 == 0 && dAddress == address && player.getLocation().getBlock().getRelative(BlockFace.DOWN).getRelative(-2,2,0).getType() == Material.DIAMOND_BLOCK){
								if(relay.getBlock().getRelative(-2,2,0).getType() != Material.DIAMOND_BLOCK) {
									// A missing target core ends the command here, without trying
									// the range search below.
									player.sendMessage("Relay "+address+" is missing it's element zero core and thus cannot be travelled to.");
									return true;
								} else {
									// Arrival is the center of the target origin block, one block
									// up, with the player's yaw and pitch kept.
									Location upRelay = relay.clone();
									upRelay.add(0.5,1,0.5);
									upRelay.setPitch(player.getLocation().getPitch());
									upRelay.setYaw(player.getLocation().getYaw());
									player.teleport(upRelay);
									upRelay.getWorld().playEffect(upRelay, Effect.ENDER_SIGNAL, 0);
									return true;
								}
							}
						}
					}
					// Otherwise every relay in the player's world within secondaryRelayRange is
					// checked, primaries included, so a whole-number address also reaches a nearby
					// primary from a member. The world test comes first because Bukkit's distance
					// rejects locations in different worlds.
					for (String sRelay : secondaryRelays.keySet()) {
						Location relay = stringToLocation(sRelay);
						double dAddress = secondaryRelays.get(sRelay);
						if(relay.getWorld() == playerLoc.getWorld() && relay.distance(playerLoc)<=secondaryRelayRange) {
							if(dAddress == address){
								if(player.getLocation().getBlock().getRelative(BlockFace.DOWN).getRelative(-2,2,0).getType() == Material.DIAMOND_BLOCK){
									if(relay.getBlock().getRelative(-2,2,0).getType() != Material.DIAMOND_BLOCK) {
										player.sendMessage("Relay "+address+" is missing it's element zero core and thus cannot be travelled to.");
										return true;
									} else {
										Location upRelay = relay.clone();
										upRelay.add(0.5,1,0.5);
										upRelay.setPitch(player.getLocation().getPitch());
										upRelay.setYaw(player.getLocation().getYaw());
										player.teleport(upRelay);
										upRelay.getWorld().playEffect(upRelay, Effect.ENDER_SIGNAL, 0);
										return true;
									}
								}
							}
						}
					}
					// Reached when no relay matched or the local core is missing; a missing core
					// also opens the door here.
					player.sendMessage("That relay is either too far away or does not exist.");
					if(player.getLocation().getBlock().getRelative(BlockFace.DOWN).getRelative(-2,2,0).getType() != Material.DIAMOND_BLOCK){
						player.sendMessage("The element zero core in this relay is missing. Opening maintenance door...");
						player.getLocation().getBlock().getRelative(BlockFace.DOWN).getRelative(-1,2,0).setType(Material.AIR);
					}
				} else {
					player.sendMessage("You are not standing in a relay.");
				}
				// An op who adds any second argument is then sent to a relay with that address
				// anywhere, with no range, world or core check; this also runs when the op is not
				// standing on a relay.
				if (player.isOp() && args.length>1) {
					for (String sRelay : secondaryRelays.keySet()) {
						Location relay = stringToLocation(sRelay);
						double dAddress = secondaryRelays.get(sRelay);
						if(dAddress == address) {
							Location upRelay = relay.clone();
							upRelay.add(0.5,1,0.5);
							upRelay.setPitch(player.getLocation().getPitch());
							upRelay.setYaw(player.getLocation().getYaw());
							player.teleport(upRelay);
							upRelay.getWorld().playEffect(upRelay, Effect.ENDER_SIGNAL, 0);
							return true;
						}
					}
				}
				return true;
			} else {
				return false;
			}
		} else if (cmd.getName().equalsIgnoreCase("nearbyrelays")) {
			// Lists every stored relay, primaries included, in the player's world within the given
			// radius. A missing or non-numeric radius returns false, so Bukkit shows the usage.
			if (sender instanceof Player) {
				Player player = (Player) sender;
				if (!player.hasPermission("MassRelay.nearbyrelays")) {
					player.sendMessage("You do not have permission to use the nearbyrelays command.");
					return true;
				}
				if (args.length<1) {
					return false;
				}
				Location playerLoc = player.getLocation();
				double radius = 0;
				try {
					radius = Double.parseDouble(args[0]);
				} catch (NumberFormatException nfe) {
					return false;
				}
				for(String sRelay:secondaryRelays.keySet()) {
					Location relay = stringToLocation(sRelay);
					if(relay.getWorld() == playerLoc.getWorld() && relay.distance(playerLoc)<=radius)
						player.sendMessage("Relay "+ secondaryRelays.get(sRelay) +" at X:" + relay.getX() + " Z:" + relay.getZ() + ", " + relay.distance(playerLoc)+" meters away.");
				}
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Truncates each coordinate toward zero, which gives the exact block coordinates only for
	 * block locations such as getBlock().getLocation(); a raw position at x = -5.3 would give -5,
	 * not block -6.
	 */
	public String locationToString(Location loc) {
		String str = (int)loc.getX()+"@@@"+(int)loc.getY()+"@@@"+(int)loc.getZ()+"@@@"+loc.getWorld().getName();
		return str;
	}

	/**
	 * The split is limited to four parts, so a world name containing @@@ stays whole. If that
	 * world is not loaded, the Location gets a null world and the callers' same-world checks fail.
	 */
	public Location stringToLocation(String str) {
		String[] strAry = str.split("@@@", 4);
		Location loc = new Location(getServer().getWorld(strAry[3]), Double.parseDouble(strAry[0]), Double.parseDouble(strAry[1]), Double.parseDouble(strAry[2]));
		return loc;
	}

	/**
	 * Overwrites blocks around the origin with bedrock, forming a base and a deck that reaches to
	 * +12 on X, with one diamond block core at (-2,2,0) beside a bedrock door at (-1,2,0); the
	 * relay command looks for both at those offsets. The cells (0,1,0) and (0,2,0) are never set,
	 * and that is where a player standing on the origin stands and where teleports land.
	 */
	public void buildRelay(Block block) {
		block.setType(Material.BEDROCK);
		block.getRelative(0,0,1).setType(Material.BEDROCK);
		block.getRelative(0,0,-1).setType(Material.BEDROCK);
		block.getRelative(1,0,0).setType(Material.BEDROCK);
		block.getRelative(1,0,1).setType(Material.BEDROCK);
		block.getRelative(1,0,-1).setType(Material.BEDROCK);
		block.getRelative(-1,-1,0).setType(Material.BEDROCK);
		block.getRelative(0,-1,0).setType(Material.BEDROCK);
		block.getRelative(-2,0,0).setType(Material.BEDROCK);
		block.getRelative(-1,0,0).setType(Material.BEDROCK);
		block.getRelative(-1,0,1).setType(Material.BEDROCK);
		block.getRelative(-1,0,-1).setType(Material.BEDROCK);
		block.getRelative(0,0,0).setType(Material.BEDROCK);
		block.getRelative(1,0,0).setType(Material.BEDROCK);
		block.getRelative(2,0,0).setType(Material.BEDROCK);
		block.getRelative(-3,1,0).setType(Material.BEDROCK);
		block.getRelative(-2,1,0).setType(Material.BEDROCK);
		block.getRelative(-1,1,0).setType(Material.BEDROCK);
		block.getRelative(1,1,0).setType(Material.BEDROCK);
		block.getRelative(2,1,0).setType(Material.BEDROCK);
		block.getRelative(3,1,0).setType(Material.BEDROCK);
		block.getRelative(4,1,0).setType(Material.BEDROCK);
		block.getRelative(5,1,0).setType(Material.BEDROCK);
		block.getRelative(6,1,0).setType(Material.BEDROCK);
		block.getRelative(7,1,0).setType(Material.BEDROCK);
		block.getRelative(8,1,0).setType(Material.BEDROCK);
		block.getRelative(9,1,0).setType(Material.BEDROCK);
		block.getRelative(10,1,0).setType(Material.BEDROCK);
		block.getRelative(11,1,0).setType(Material.BEDROCK);
		block.getRelative(12,1,0).setType(Material.BEDROCK);
		block.getRelative(-2,1,1).setType(Material.BEDROCK);
		block.getRelative(-1,1,1).setType(Material.BEDROCK);
		block.getRelative(1,1,1).setType(Material.BEDROCK);
		block.getRelative(2,1,1).setType(Material.BEDROCK);
		block.getRelative(3,1,1).setType(Material.BEDROCK);
		block.getRelative(4,1,1).setType(Material.BEDROCK);
		block.getRelative(5,1,1).setType(Material.BEDROCK);
		block.getRelative(6,1,1).setType(Material.BEDROCK);
		block.getRelative(7,1,1).setType(Material.BEDROCK);
		block.getRelative(8,1,1).setType(Material.BEDROCK);
		block.getRelative(9,1,1).setType(Material.BEDROCK);
		block.getRelative(10,1,1).setType(Material.BEDROCK);
		block.getRelative(11,1,1).setType(Material.BEDROCK);
		block.getRelative(-2,1,-1).setType(Material.BEDROCK);
		block.getRelative(-1,1,-1).setType(Material.BEDROCK);
		block.getRelative(1,1,-1).setType(Material.BEDROCK);
		block.getRelative(2,1,-1).setType(Material.BEDROCK);
		block.getRelative(3,1,-1).setType(Material.BEDROCK);
		block.getRelative(4,1,-1).setType(Material.BEDROCK);
		block.getRelative(5,1,-1).setType(Material.BEDROCK);
		block.getRelative(6,1,-1).setType(Material.BEDROCK);
		block.getRelative(7,1,-1).setType(Material.BEDROCK);
		block.getRelative(8,1,-1).setType(Material.BEDROCK);
		block.getRelative(9,1,-1).setType(Material.BEDROCK);
		block.getRelative(10,1,-1).setType(Material.BEDROCK);
		block.getRelative(11,1,-1).setType(Material.BEDROCK);
		block.getRelative(-4,2,0).setType(Material.BEDROCK);
		block.getRelative(-3,2,0).setType(Material.BEDROCK);
		block.getRelative(-2,2,0).setType(Material.DIAMOND_BLOCK);
		block.getRelative(-1,2,0).setType(Material.BEDROCK);
		block.getRelative(-3,2,1).setType(Material.BEDROCK);
		block.getRelative(-2,2,1).setType(Material.BEDROCK);
		block.getRelative(-1,2,1).setType(Material.BEDROCK);
		block.getRelative(-3,2,-1).setType(Material.BEDROCK);
		block.getRelative(-2,2,-1).setType(Material.BEDROCK);
		block.getRelative(-1,2,-1).setType(Material.BEDROCK);
		block.getRelative(-4,3,0).setType(Material.BEDROCK);
		block.getRelative(-3,3,0).setType(Material.BEDROCK);
		block.getRelative(-2,3,0).setType(Material.BEDROCK);
		block.getRelative(-1,3,0).setType(Material.BEDROCK);
		block.getRelative(0,3,0).setType(Material.BEDROCK);
		block.getRelative(1,3,0).setType(Material.BEDROCK);
		block.getRelative(2,3,0).setType(Material.BEDROCK);
		block.getRelative(3,3,0).setType(Material.BEDROCK);
		block.getRelative(4,3,0).setType(Material.BEDROCK);
		block.getRelative(5,3,0).setType(Material.BEDROCK);
		block.getRelative(6,3,0).setType(Material.BEDROCK);
		block.getRelative(7,3,0).setType(Material.BEDROCK);
		block.getRelative(8,3,0).setType(Material.BEDROCK);
		block.getRelative(9,3,0).setType(Material.BEDROCK);
		block.getRelative(10,3,0).setType(Material.BEDROCK);
		block.getRelative(11,3,0).setType(Material.BEDROCK);
		block.getRelative(12,3,0).setType(Material.BEDROCK);
		block.getRelative(-3,3,1).setType(Material.BEDROCK);
		block.getRelative(-2,3,1).setType(Material.BEDROCK);
		block.getRelative(-1,3,1).setType(Material.BEDROCK);
		block.getRelative(0,3,1).setType(Material.BEDROCK);
		block.getRelative(1,3,1).setType(Material.BEDROCK);
		block.getRelative(2,3,1).setType(Material.BEDROCK);
		block.getRelative(3,3,1).setType(Material.BEDROCK);
		block.getRelative(4,3,1).setType(Material.BEDROCK);
		block.getRelative(5,3,1).setType(Material.BEDROCK);
		block.getRelative(6,3,1).setType(Material.BEDROCK);
		block.getRelative(7,3,1).setType(Material.BEDROCK);
		block.getRelative(8,3,1).setType(Material.BEDROCK);
		block.getRelative(9,3,1).setType(Material.BEDROCK);
		block.getRelative(10,3,1).setType(Material.BEDROCK);
		block.getRelative(11,3,1).setType(Material.BEDROCK);
		block.getRelative(-3,3,-1).setType(Material.BEDROCK);
		block.getRelative(-2,3,-1).setType(Material.BEDROCK);
		block.getRelative(-1,3,-1).setType(Material.BEDROCK);
		block.getRelative(0,3,-1).setType(Material.BEDROCK);
		block.getRelative(1,3,-1).setType(Material.BEDROCK);
		block.getRelative(2,3,-1).setType(Material.BEDROCK);
		block.getRelative(3,3,-1).setType(Material.BEDROCK);
		block.getRelative(4,3,-1).setType(Material.BEDROCK);
		block.getRelative(5,3,-1).setType(Material.BEDROCK);
		block.getRelative(6,3,-1).setType(Material.BEDROCK);
		block.getRelative(7,3,-1).setType(Material.BEDROCK);
		block.getRelative(8,3,-1).setType(Material.BEDROCK);
		block.getRelative(9,3,-1).setType(Material.BEDROCK);
		block.getRelative(10,3,-1).setType(Material.BEDROCK);
		block.getRelative(11,3,-1).setType(Material.BEDROCK);
		block.getRelative(-3,4,0).setType(Material.BEDROCK);
		block.getRelative(-2,4,0).setType(Material.BEDROCK);
		block.getRelative(-1,4,0).setType(Material.BEDROCK);
		block.getRelative(0,4,0).setType(Material.BEDROCK);
		block.getRelative(1,4,0).setType(Material.BEDROCK);
		block.getRelative(2,4,0).setType(Material.BEDROCK);
		block.getRelative(3,4,0).setType(Material.BEDROCK);
		block.getRelative(4,4,0).setType(Material.BEDROCK);
		block.getRelative(5,4,0).setType(Material.BEDROCK);
		block.getRelative(6,4,0).setType(Material.BEDROCK);
		block.getRelative(7,4,0).setType(Material.BEDROCK);
		block.getRelative(8,4,0).setType(Material.BEDROCK);
		block.getRelative(9,4,0).setType(Material.BEDROCK);
		block.getRelative(10,4,0).setType(Material.BEDROCK);
		block.getRelative(11,4,0).setType(Material.BEDROCK);
		block.getRelative(-2,4,1).setType(Material.BEDROCK);
		block.getRelative(-1,4,1).setType(Material.BEDROCK);
		block.getRelative(0,4,1).setType(Material.BEDROCK);
		block.getRelative(1,4,1).setType(Material.BEDROCK);
		block.getRelative(2,4,1).setType(Material.BEDROCK);
		block.getRelative(3,4,1).setType(Material.BEDROCK);
		block.getRelative(4,4,1).setType(Material.BEDROCK);
		block.getRelative(5,4,1).setType(Material.BEDROCK);
		block.getRelative(6,4,1).setType(Material.BEDROCK);
		block.getRelative(7,4,1).setType(Material.BEDROCK);
		block.getRelative(8,4,1).setType(Material.BEDROCK);
		block.getRelative(9,4,1).setType(Material.BEDROCK);
		block.getRelative(10,4,1).setType(Material.BEDROCK);
		block.getRelative(-2,4,-1).setType(Material.BEDROCK);
		block.getRelative(-1,4,-1).setType(Material.BEDROCK);
		block.getRelative(0,4,-1).setType(Material.BEDROCK);
		block.getRelative(1,4,-1).setType(Material.BEDROCK);
		block.getRelative(2,4,-1).setType(Material.BEDROCK);
		block.getRelative(3,4,-1).setType(Material.BEDROCK);
		block.getRelative(4,4,-1).setType(Material.BEDROCK);
		block.getRelative(5,4,-1).setType(Material.BEDROCK);
		block.getRelative(6,4,-1).setType(Material.BEDROCK);
		block.getRelative(7,4,-1).setType(Material.BEDROCK);
		block.getRelative(8,4,-1).setType(Material.BEDROCK);
		block.getRelative(9,4,-1).setType(Material.BEDROCK);
		block.getRelative(10,4,-1).setType(Material.BEDROCK);
		block.getRelative(-2,5,0).setType(Material.BEDROCK);
		block.getRelative(-1,5,0).setType(Material.BEDROCK);
		block.getRelative(0,5,0).setType(Material.BEDROCK);
		block.getRelative(1,5,0).setType(Material.BEDROCK);
		block.getRelative(2,5,0).setType(Material.BEDROCK);
		block.getRelative(-1,5,1).setType(Material.BEDROCK);
		block.getRelative(0,5,1).setType(Material.BEDROCK);
		block.getRelative(1,5,1).setType(Material.BEDROCK);
		block.getRelative(-1,5,-1).setType(Material.BEDROCK);
		block.getRelative(0,5,-1).setType(Material.BEDROCK);
		block.getRelative(1,5,-1).setType(Material.BEDROCK);
		block.getRelative(-1,6,0).setType(Material.BEDROCK);
		block.getRelative(0,6,0).setType(Material.BEDROCK);
	}
	
	/**
	 * Accepts a diamond block flanked on both sides by iron blocks, along X or along Z, at its own
	 * level and at the three levels above. It also requires a sign post or wall sign directly
	 * above the diamond, which the relay command relies on for its cast.
	 */
	public boolean isPrototype(Block block){
		if(((block.getType() == Material.DIAMOND_BLOCK) &&
				(block.getRelative(-1,0,0).getType() == Material.IRON_BLOCK) &&
				(block.getRelative(1,0,0).getType() == Material.IRON_BLOCK) &&
				(block.getRelative(-1,1,0).getType() == Material.IRON_BLOCK) &&
				(block.getRelative(1,1,0).getType() == Material.IRON_BLOCK) &&
				(block.getRelative(-1,2,0).getType() == Material.IRON_BLOCK) &&
				(block.getRelative(1,2,0).getType() == Material.IRON_BLOCK) &&
				(block.getRelative(-1,3,0).getType() == Material.IRON_BLOCK) &&
				(block.getRelative(1,3,0).getType() == Material.IRON_BLOCK) )||
				((block.getType() == Material.DIAMOND_BLOCK) &&
				(block.getRelative(0,0,-1).getType() == Material.IRON_BLOCK) &&
				(block.getRelative(0,0,1).getType() == Material.IRON_BLOCK) &&
				(block.getRelative(0,1,-1).getType() == Material.IRON_BLOCK) &&
				(block.getRelative(0,1,1).getType() == Material.IRON_BLOCK) &&
				(block.getRelative(0,2,-1).getType() == Material.IRON_BLOCK) &&
				(block.getRelative(0,2,1).getType() == Material.IRON_BLOCK) &&
				(block.getRelative(0,3,-1).getType() == Material.IRON_BLOCK) &&
				(block.getRelative(0,3,1).getType() == Material.IRON_BLOCK) )){
			if((block.getRelative(0,1,0).getType() == Material.SIGN_POST)||(block.getRelative(0,1,0).getType() == Material.WALL_SIGN)){
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Keyed by player name, so the flag is tied to the name rather than to the Player object.
	 */
	public void setFtl(Player player, boolean bool) {
		ftl.put(player.getName(), bool);
	}
	/**
	 * A player not yet seen is stored as false on the first read, so the map gains one entry for
	 * each player queried.
	 */
	public boolean getFtl(Player player) {
		if (!ftl.containsKey(player.getName()))
			ftl.put(player.getName(), false);
		return ftl.get(player.getName());
	}

	/**
	 * Returns the live table itself, so callers' changes show up here.
	 */
	public Map<World,Boolean> getOn(){
		return worldsTable;
	}


	/**
	 * FileNotFoundException must be caught before IOException, its superclass. In that branch a
	 * default file is written with every loaded world set to true and the current field values,
	 * and reading then continues from those in-memory values. An unreadable or invalid file
	 * returns false before any field or world entry is set.
	 */
	private boolean loadConfig() {
		YamlConfiguration config = new YamlConfiguration();
		// Creates the data folder so that the default file can be saved on the first run.
		this.getDataFolder().mkdirs();
		File configfile = new File(this.getDataFolder(), configname);
		try {
			config.load(configfile);
		} catch (FileNotFoundException e) {
			for(World world : getServer().getWorlds()) {
				config.set("worlds."+world.getName(), true);
			}
			config.set("randomRelayHeight", randomRelayHeight);
			config.set("relayHeight", relayHeight);
			config.set("relaysPerCluster", relaysPerCluster);
			config.set("secondaryRelayRange", secondaryRelayRange);
			try {
				config.save(configfile);
			} catch (IOException e1) {
				System.out.println(this+" was unable to create the default config file!");
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (InvalidConfigurationException e) {
			e.printStackTrace();
			return false;
		}

		// Each setting falls back to the current field value when its key is absent.
		randomRelayHeight = config.getBoolean("randomRelayHeight", randomRelayHeight);
		relayHeight = config.getInt("relayHeight", relayHeight);
		relaysPerCluster = config.getInt("relaysPerCluster", relaysPerCluster);
		secondaryRelayRange = config.getInt("secondaryRelayRange", secondaryRelayRange);

		for(World world : getServer().getWorlds()) {
			// A world missing from the worlds section counts as true.
			worldsTable.put(world, config.getBoolean("worlds."+world.getName(), true));
		}

		return true;
	}

	/**
	 * Java serialization helpers. Paths are resolved against the process working directory, not
	 * the plugin data folder, and load returns whatever object the file holds, which onEnable
	 * casts to the relay map type.
	 */
	public static class SLAPI {
		public static void save (Object obj, String path) throws Exception {
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(path));
			oos.writeObject(obj);
			oos.flush();
			oos.close();
		}

		/**
		 * try-with-resources closes both streams even when reading fails; errors propagate to the
		 * caller.
		 */
		public static Object load (String path) throws Exception {
			try (FileInputStream fis = new FileInputStream(path); ObjectInputStream ois = new ObjectInputStream(fis)) {
				return ois.readObject();
			}
		}
	}
}
