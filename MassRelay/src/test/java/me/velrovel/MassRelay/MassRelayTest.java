/*
 * Drives the MassRelay plug-in end to end through the in-memory Server, which loads it from
 * plugin.yml, runs command lines for a sender and delivers events through its PluginManager. setUp
 * removes the two save files and the plugins folder, so every test begins with no relays and no
 * config.yml. start() then enables the plug-in and keeps it in plugin, and console output is
 * captured by swapping System.out. Relay positions are read back from the saved maps through
 * relays() and relay(), so any test that uses relay() must call generate() first.
 */
package me.velrovel.MassRelay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.bukkit.Effect;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.Before;
import org.junit.Test;

/**
 * One test for each feature of the plug-in, then its rules and error paths, each through the
 * stand-in server that loads the plug-in from plugin.yml as the start does.
 */
public class MassRelayTest {
	/**
	 * Three relays per cluster at height 100 keep generation small and place relays at a known Y.
	 * Tests append further keys to this text, so it must keep its closing newline.
	 */
	private static final String SMALL = "relaysPerCluster: 3\nrelayHeight: 100\n";
	/**
	 * Both server and world are replaced in setUp, and once in the middle of a test to simulate a
	 * restart that keeps the files on disk.
	 */
	private Server server;
	private World world;
	private MassRelay plugin;
	/**
	 * Every message sent to consoleSender is appended here, so a test can compare the console's
	 * exact replies in order.
	 */
	private final List<String> console = new ArrayList<String>();
	private final CommandSender consoleSender = console::add;

	@Before
	public void setUp() {
		// The save files sit in the working directory, not under plugins, so they need their own
		// deletes.
		new File("primaryRelays.bin").delete();
		new File("secondaryRelays.bin").delete();
		// Removing the folder also removes config.yml, so a test that passes null to start() gets
		// the plug-in's defaults.
		delete(new File("plugins"));
		server = new Server();
		// The default config enables the world named "world", which is the one most tests build
		// in.
		world = server.createWorld("world");
	}

	private static void delete(File file) {
		// listFiles returns null for a plain file or a missing path, which stops the recursion.
		// Children are deleted before their parent because File.delete does not remove a non-empty
		// directory.
		File[] children = file.listFiles();
		if (children != null) for (File child : children) delete(child);
		file.delete();
	}

	/** Starts the plug-in, with this config.yml written first unless it is null; returns what it printed. */
	private String start(String config) throws Exception {
		if (config != null) {
			// Files.writeString does not create parent directories, so the data folder is made
			// first.
			new File("plugins/MassRelay").mkdirs();
			Files.writeString(new File("plugins/MassRelay/config.yml").toPath(), config);
		}
		// The plug-in is loaded through this class's own loader, so plugin.yml must be on the test
		// classpath. The cast assumes its main class is MassRelay, and the returned text holds the
		// enable messages.
		return printed(() -> plugin = (MassRelay) server.loadPlugin(getClass().getClassLoader()));
	}

	private void generate(String args) throws Exception {
		// Commands go to the console sender, as generaterelays requires. What the plug-in prints
		// is captured and dropped so it stays out of the test output.
		printed(() -> server.dispatchCommand(consoleSender, "generaterelays " + args));
	}

	/**
	 * Runnable cannot throw checked exceptions, and loadPlugin and dispatchCommand lambdas are run
	 * through this instead.
	 */
	private interface Step {
		void run() throws Exception;
	}

	/** What the step prints to the console. */
	private static String printed(Step step) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush pushes every println into the buffer before toString reads it.
		System.setOut(new PrintStream(printed, true));
		try {
			step.run();
		} finally {
			// The original stream is restored even when the step throws, so later tests print
			// normally.
			System.setOut(out);
		}
		return printed.toString();
	}

	private static Map<String, Double> relays(String file) throws Exception {
		// The cast is unchecked. Keys are locations written as x@@@y@@@z@@@world, and values are
		// relay addresses such as 0.0 or 1.2.
		return (Map<String, Double>) MassRelay.SLAPI.load(file);
	}

	/** The relay block of the relay with this address. */
	private Block relay(double address) throws Exception {
		// This is a linear search over the secondary map, which also holds each cluster's primary.
		// The address is compared with ==, so relay(1) matches the stored 1.0 after widening.
		for (Map.Entry<String, Double> relay : relays("secondaryRelays.bin").entrySet()) {
			if (relay.getValue() == address) return plugin.stringToLocation(relay.getKey()).getBlock();
		}
		// Throwing here makes a missing relay fail with its address in the message, rather than
		// with a null pointer.
		throw new AssertionError("no relay " + address);
	}

	private Player player(Location at, String... permissions) {
		Player player = new Player("steve", at);
		for (String permission : permissions) player.addPermission(permission);
		return player;
	}

	/**
	 * The player stands at the centre of the block's top face: block (0,100,0) puts them at
	 * (0.5,101,0.5).
	 */
	private Player on(Block block, String... permissions) {
		return player(block.getLocation().add(0.5, 1, 0.5), permissions);
	}

	/**
	 * Per Location.getDirection, yaw 0 faces +Z, yaw 90 faces -X and pitch 90 faces straight down.
	 * The teleport makes the new facing take effect.
	 */
	private static void face(Player player, float yaw, float pitch) {
		Location at = player.getLocation();
		at.setYaw(yaw);
		at.setPitch(pitch);
		player.teleport(at);
	}

	private static String last(Player player) {
		// This throws when the player has no messages, so call it only after a reply is expected.
		return player.getMessages().get(player.getMessages().size() - 1);
	}

	private static void assertAt(Block expected, Player player) {
		// The player's location is floored to a block, then stepped down one block. From
		// (0.5,101,0.5) that gives (0,100,0), the block the player stands on. Comparing strings
		// shows both coordinates when the assertion fails.
		Block below = player.getLocation().getBlock().getRelative(0, -1, 0);
		assertEquals(expected.getX() + "," + expected.getY() + "," + expected.getZ(), below.getX() + "," + below.getY() + "," + below.getZ());
	}

	private void call(Event event) {
		server.getPluginManager().callEvent(event);
	}

	private static ItemStack stack(Material type, int amount) {
		return new ItemStack(type, amount);
	}

	private static int count(Player player, Material type) {
		// Only the first stack of the type is counted. first returns -1 when there is none, which
		// gives 0.
		int slot = player.getInventory().first(type);
		return slot < 0 ? 0 : player.getInventory().getItem(slot).getAmount();
	}

	@Test
	public void startWritesDefaultsAndStopPrintsDisabled() throws Exception {
		// With no config and no save files, the plug-in reports the missing files, enables itself
		// and writes the default config checked below.
		String printed = start(null);
		assertTrue(printed.contains("primaryRelays.bin or secondaryRelays.bin cannot be found!"));
		assertTrue(printed.contains("MassRelay v1.0 is now enabled!"));
		String config = Files.readString(new File("plugins/MassRelay/config.yml").toPath());
		for (String line : new String[] { "  world: true", "randomRelayHeight: false", "relayHeight: 245", "relaysPerCluster: 100", "secondaryRelayRange: 150000" }) {
			assertTrue(config, config.contains(line));
		}
		assertEquals("MassRelay v1.0 is now disabled!", printed(server::stop).trim());
	}

	@Test
	public void configThatIsNotYamlGivesTheErrorLineThenDefaults() throws Exception {
		// The unclosed flow sequence is not valid YAML. The defaults then apply, which the primary
		// at height 245 and the 100 relays of one cluster confirm.
		assertTrue(start("relayHeight: [1\n").contains("MassRelay v1.0 has encountered an error while reading the configuration file, continuing with defaults"));
		generate("world 1");
		assertTrue(relays("primaryRelays.bin").containsKey("0@@@245@@@0@@@world"));
		assertEquals(100, relays("secondaryRelays.bin").size());
	}

	@Test
	public void generaterelaysBuildsAndSavesClustersThatTheNextStartLoads() throws Exception {
		// Two clusters of three give addresses 0.0 to 0.2 and 1.0 to 1.2, and the whole-number
		// entries are the primaries.
		start(SMALL);
		generate("world 2");
		Map<String, Double> primaries = relays("primaryRelays.bin");
		Map<String, Double> secondaries = relays("secondaryRelays.bin");
		assertEquals(0.0, primaries.get("0@@@100@@@0@@@world"), 0);
		assertEquals(List.of(0.0, 1.0), new ArrayList<Double>(new TreeSet<Double>(primaries.values())));
		assertEquals(List.of(0.0, 0.1, 0.2, 1.0, 1.1, 1.2), new ArrayList<Double>(new TreeSet<Double>(secondaries.values())));
		for (double address : secondaries.values()) {
			Block relay = relay(address);
			// Casting truncates, so 1.2 becomes 1 and finds that cluster's primary.
			Block primary = relay((int) address);
			assertEquals(100, relay.getY());
			assertTrue(Math.abs(relay.getX() - primary.getX()) <= 50000 && Math.abs(relay.getZ() - primary.getZ()) <= 50000);
			// Relative to a relay block: the core is the diamond block at (-2,+2,0), the
			// maintenance door is the bedrock at (-1,+2,0), and bedrock at (+1,+10,0) appears only
			// above primaries.
			assertEquals(Material.DIAMOND_BLOCK, relay.getRelative(-2, 2, 0).getType());
			assertEquals(Material.BEDROCK, relay.getRelative(-1, 2, 0).getType());
			assertEquals(primaries.containsValue(address) ? Material.BEDROCK : Material.AIR, relay.getRelative(1, 10, 0).getType());
		}

		// A fresh Server and world simulate a restart. The save files and the SMALL config.yml
		// stay on disk, so start(null) finds them and relay 0.0 is still at (0,100,0).
		server = new Server();
		world = server.createWorld("world");
		assertFalse(start(null).contains("cannot be found"));
		Player player = on(world.getBlockAt(0, 100, 0), "MassRelay.relay");
		server.dispatchCommand(player, "relay");
		assertEquals("You are currently standing in relay 0.0", player.getMessages().get(0));
	}

	@Test
	public void generaterelaysRules() throws Exception {
		start("relaysPerCluster: 11\nrandomRelayHeight: true\n");
		// An op player is still refused, since only the console may run generaterelays.
		Player player = player(new Location(world, 0, 0, 0));
		player.setOp(true);
		server.dispatchCommand(player, "generaterelays world 1");
		assertEquals(List.of("This command can only be run from the console.", "generaterelays <world> [clusters]"), player.getMessages());
		server.dispatchCommand(consoleSender, "generaterelays");
		// The literal <command> shows the plug-in sent this line itself, because the dispatcher
		// replaces <command> in declared usage text.
		assertEquals(List.of("you must specify a world after the command", "<command> <world> [clusters]"), console);
		// Neither refused command wrote a save file.
		assertFalse(new File("primaryRelays.bin").exists());

		// The count is a total of primary relays, not a number to add.
		generate("world 1");
		generate("world 2");
		// Asking for two clusters after one leaves two primaries in total.
		assertEquals(2, relays("primaryRelays.bin").size());
		// Relays 1 and 10 of a cluster have addresses of their own.
		assertEquals(22, new HashSet<Double>(relays("secondaryRelays.bin").values()).size());
		for (String relay : relays("secondaryRelays.bin").keySet()) {
			// The Y coordinate is the second field of the saved key. With randomRelayHeight each
			// must lie between 7 and 245 inclusive.
			int y = Integer.parseInt(relay.split("@@@")[1]);
			assertTrue(relay, y >= 7 && y <= 245);
		}
	}

	@Test
	public void relayTellsTheAddressAndOpensTheDoorWhenTheCoreIsMissing() throws Exception {
		start(SMALL);
		generate("world 1");
		Block relay = relay(0.1);
		Player player = on(relay, "MassRelay.relay");
		server.dispatchCommand(player, "relay");
		assertEquals(List.of("You are currently standing in relay 0.1"), player.getMessages());

		// Removing the core makes relay open the door by turning the bedrock to air. After the
		// core is restored, the next relay puts the bedrock back.
		relay.getRelative(-2, 2, 0).setType(Material.AIR);
		server.dispatchCommand(player, "relay");
		assertEquals("The element zero core in this relay is missing. Opening maintenance door...", last(player));
		assertEquals(Material.AIR, relay.getRelative(-1, 2, 0).getType());
		relay.getRelative(-2, 2, 0).setType(Material.DIAMOND_BLOCK);
		server.dispatchCommand(player, "relay");
		assertEquals(Material.BEDROCK, relay.getRelative(-1, 2, 0).getType());
	}

	@Test
	public void relayRefusesOutsideARelayAndWithoutPermission() throws Exception {
		start(SMALL);
		generate("world 1");
		// (5,5,5) holds no relay, and this player has the permission, so only the location is at
		// fault.
		Player outside = player(new Location(world, 5, 5, 5), "MassRelay.relay");
		server.dispatchCommand(outside, "relay");
		assertEquals(List.of("You are not standing in a relay."), outside.getMessages());
		// Standing on a real relay without MassRelay.relay gives the permission message.
		Player unpermitted = on(relay(0.0));
		server.dispatchCommand(unpermitted, "relay");
		assertEquals(List.of("You do not have permission to use relays."), unpermitted.getMessages());
	}

	/** A diamond block between two four-high iron columns along X, with a sign on it. */
	private Block prototype(int x, int y, int z, String... lines) {
		// The columns sit at x-1 and x+1 from y up to y+3, so the sign post above the diamond at
		// y+1 overlaps neither.
		Block block = world.getBlockAt(x, y, z);
		block.setType(Material.DIAMOND_BLOCK);
		for (int up = 0; up < 4; up++) {
			block.getRelative(-1, up, 0).setType(Material.IRON_BLOCK);
			block.getRelative(1, up, 0).setType(Material.IRON_BLOCK);
		}
		block.getRelative(0, 1, 0).setType(Material.SIGN_POST);
		Sign sign = (Sign) block.getRelative(0, 1, 0).getState();
		for (int line = 0; line < lines.length; line++) sign.setLine(line, lines[line]);
		sign.update();
		return block;
	}

	@Test
	public void relayOnAnAPrototypeTravelsToItsBPrototype() throws Exception {
		start(SMALL);
		// Each sign names the other's diamond block, which is the pairing the plug-in requires
		// before travel.
		Block a = prototype(10, 60, 10, "a", "200", "70", "30");
		Block b = prototype(200, 70, 30, "b", "10", "60", "10");
		Player player = on(a, "MassRelay.relay");
		server.dispatchCommand(player, "relay");
		assertAt(b, player);
		assertTrue(world.getEffects().contains(Effect.ENDER_SIGNAL));
	}

	@Test
	public void prototypeErrors() throws Exception {
		start(SMALL);
		// Destinations: (200,70,30) is a valid 'b' paired with the origin, (300,70,30) is an 'a',
		// and (400,70,30) is a 'b' that names another place. Nothing is built at (500,70,30).
		prototype(200, 70, 30, "b", "10", "60", "10");
		prototype(300, 70, 30, "a", "10", "60", "10");
		prototype(400, 70, 30, "b", "1", "2", "3");
		// Each row gives the origin sign's four lines, then the only message expected.
		String[][] cases = {
			{ "b", "200", "70", "30", "You can only travel from an 'a' prototype relay to a 'b' prototype relay" },
			{ "a", "x", "70", "30", "Prototype relay sign must have x, y, and z coordinates of destination on the second, third, and fourth lines." },
			{ "a", "500", "70", "30", "Destination prototype relay inactive" },
			{ "a", "300", "70", "30", "Destination prototype relay is not a type 'b' prototype relay." },
			{ "a", "400", "70", "30", "Destination prototype relay is not paired with origin prototype relay." },
		};
		for (String[] c : cases) {
			// The origin is rebuilt at the same place each round, which overwrites the previous
			// sign.
			Block a = prototype(10, 60, 10, c[0], c[1], c[2], c[3]);
			Player player = on(a, "MassRelay.relay");
			server.dispatchCommand(player, "relay");
			assertEquals(List.of(c[4]), player.getMessages());
			// No case moves the player off the origin block.
			assertAt(a, player);
		}
	}

	@Test
	public void relayVShowsTheVersionAndTheFtlDrives() throws Exception {
		start(null);
		Player player = player(new Location(world, 0, 0, 0), "MassRelay.relay");
		server.dispatchCommand(player, "relay v");
		// FTL Drives reports true because the default config enables this world.
		assertEquals(List.of("MassRelay v1.0", "FTL Drives: true"), player.getMessages());
	}

	@Test
	public void relayToAnAddressReachesAPrimaryAnywhereAndARelayInRange() throws Exception {
		start(SMALL);
		generate("world 2");
		// Both primaries exist, so relay 1 reaches the other cluster's primary from relay 0. The
		// jump keeps the player's yaw of 30.
		Player player = on(relay(0), "MassRelay.relay");
		face(player, 30, 0);
		server.dispatchCommand(player, "relay 1");
		assertAt(relay(1), player);
		assertEquals(30, player.getLocation().getYaw(), 0);
		// From primary 1, relay 1.2 of the same cluster is in range. A successful jump sends no
		// message.
		server.dispatchCommand(player, "relay 1.2");
		assertAt(relay(1.2), player);
		assertTrue(player.getMessages().isEmpty());
	}

	@Test
	public void relayToAnAddressErrors() throws Exception {
		server.createWorld("other");
		// A secondary range of 0 puts every secondary out of reach, while primaries can still be
		// reached.
		start(SMALL + "secondaryRelayRange: 0\n");
		generate("world 2");
		generate("other 3");
		Player player = on(relay(0), "MassRelay.relay");
		server.dispatchCommand(player, "relay 0.1");
		assertEquals("That relay is either too far away or does not exist.", last(player));
		// No relay has address 7, which gives the same reply as an out-of-range relay.
		server.dispatchCommand(player, "relay 7");
		assertEquals("That relay is either too far away or does not exist.", last(player));
		relay(1).getRelative(-2, 2, 0).setType(Material.AIR);
		server.dispatchCommand(player, "relay 1");
		// A destination without its core refuses travel and names the address.
		assertEquals("Relay 1.0 is missing it's element zero core and thus cannot be travelled to.", last(player));
		server.dispatchCommand(player, "relay one");
		// The address must be numeric. The literal <command> again shows the plug-in sent this
		// reply itself.
		assertEquals("/<command> [address|v]", last(player));
		assertAt(relay(0), player);

		relay(0).getRelative(-2, 2, 0).setType(Material.AIR);
		server.dispatchCommand(player, "relay 2");
		// The four earlier replies fill indices 0 to 3. With its own core gone, the origin reports
		// that the relay is unreachable, then opens its door.
		assertEquals(List.of("That relay is either too far away or does not exist.", "The element zero core in this relay is missing. Opening maintenance door..."), player.getMessages().subList(4, 6));
		assertEquals(Material.AIR, relay(0).getRelative(-1, 2, 0).getType());

		Player outside = player(new Location(world, 5, 5, 5), "MassRelay.relay");
		server.dispatchCommand(outside, "relay 1");
		assertEquals(List.of("You are not standing in a relay."), outside.getMessages());
	}

	@Test
	public void opsGoToAnAddressFromAnywhereWithASecondWord() throws Exception {
		start(SMALL);
		generate("world 1");
		Player player = player(new Location(world, 5, 5, 5));
		// The second word lets ops jump from anywhere. Without MassRelay.relay the player is
		// refused, with it alone nothing happens, and only as an op do they arrive.
		server.dispatchCommand(player, "relay 0.2 go");
		assertEquals(List.of("You do not have permission to use relays."), player.getMessages());
		player.addPermission("MassRelay.relay");
		server.dispatchCommand(player, "relay 0.2 go");
		assertEquals(5, player.getLocation().getX(), 0);
		player.setOp(true);
		server.dispatchCommand(player, "relay 0.2 go");
		assertAt(relay(0.2), player);
	}

	@Test
	public void nearbyrelaysListsRelaysWithinTheRadius() throws Exception {
		server.createWorld("other");
		start(SMALL);
		generate("world 1");
		generate("other 2");
		// The player is 1 metre above relay 0.0 at (0,100,0), so radius 2 lists just that relay.
		Player player = player(new Location(world, 0, 101, 0), "MassRelay.nearbyrelays");
		server.dispatchCommand(player, "nearbyrelays 2");
		assertEquals(List.of("Relay 0.0 at X:0.0 Z:0.0, 1.0 meters away."), player.getMessages());
		server.dispatchCommand(player, "nearbyrelays 100000");
		assertEquals(4, player.getMessages().size());
		server.dispatchCommand(player, "nearbyrelays");
		assertEquals("/nearbyrelays <radius>", last(player));
		Player unpermitted = player(new Location(world, 0, 101, 0));
		server.dispatchCommand(unpermitted, "nearbyrelays 2");
		assertEquals(List.of("You do not have permission to use the nearbyrelays command."), unpermitted.getMessages());
	}

	private Player ship(Material type, int amount, int redstone) {
		// The player holds the ship item in the default world at Y 64, with fuel as redstone in
		// slot 5 when the count is positive.
		Player player = player(new Location(world, 0.5, 64, 0.5));
		player.setItemInHand(stack(type, amount));
		if (redstone > 0) player.getInventory().setItem(5, stack(Material.REDSTONE, redstone));
		return player;
	}

	@Test
	public void rightClickWithAShipJumpsAndBurnsRedstone() throws Exception {
		start(null);
		// This bedrock gives the jump's landing spot a floor.
		world.getBlockAt(-180, 70, 0).setType(Material.BEDROCK);
		Player player = ship(Material.DIAMOND, 9, 2);
		face(player, 90, 0);
		// Nine diamonds facing -X jump 180 blocks, from x 0.5 to -179.5. The player lands at Y 71,
		// on top of the bedrock at Y 70, and one redstone is burnt.
		call(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, null));
		assertEquals(-179.5, player.getLocation().getX(), 1e-9);
		assertEquals(71, player.getLocation().getY(), 0);
		assertEquals(0.5, player.getLocation().getZ(), 1e-9);
		assertEquals(1, count(player, Material.REDSTONE));

		player.setItemInHand(stack(Material.DIAMOND_BLOCK, 1));
		face(player, 0, 0);
		// A single diamond block facing +Z also jumps 180 blocks, to z 180.5. With no block there
		// the player ends at Y 1, and the last redstone is used.
		call(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, null));
		assertEquals(180.5, player.getLocation().getZ(), 1e-9);
		assertEquals(1, player.getLocation().getY(), 0);
		assertEquals(-1, player.getInventory().first(Material.REDSTONE));
	}

	@Test
	public void aSmallShipOrNoRedstoneTogglesFtl() throws Exception {
		start(null);
		Player small = ship(Material.DIAMOND, 8, 2);
		// Eight diamonds are too small a ship to jump, so the click toggles the FTL flag instead.
		// The player does not move and keeps all the redstone.
		call(new PlayerInteractEvent(small, Action.RIGHT_CLICK_AIR, null));
		assertTrue(plugin.getFtl(small));
		assertEquals(0.5, small.getLocation().getX(), 0);
		assertEquals(2, count(small, Material.REDSTONE));
		call(new PlayerInteractEvent(small, Action.RIGHT_CLICK_AIR, null));
		assertFalse(plugin.getFtl(small));
		// Without redstone even a diamond-block ship only toggles FTL and stays at Y 64.
		Player unfuelled = ship(Material.DIAMOND_BLOCK, 1, 0);
		call(new PlayerInteractEvent(unfuelled, Action.RIGHT_CLICK_AIR, null));
		assertTrue(plugin.getFtl(unfuelled));
		assertEquals(64, unfuelled.getLocation().getY(), 0);
	}

	@Test
	public void rightClickOnADiamondBlockWritesItsCoordinatesOnTheSign() throws Exception {
		start(null);
		Block block = world.getBlockAt(5, 6, -7);
		block.setType(Material.DIAMOND_BLOCK);
		block.getRelative(0, 1, 0).setType(Material.WALL_SIGN);
		Sign sign = (Sign) block.getRelative(0, 1, 0).getState();
		sign.setLine(0, "a");
		sign.update();
		call(new PlayerInteractEvent(player(new Location(world, 5, 7, -5)), Action.RIGHT_CLICK_BLOCK, block));
		// The sign is read again from the block so the check sees what the event wrote.
		sign = (Sign) block.getRelative(0, 1, 0).getState();
		assertEquals(List.of("a", "5", "6", "-7"), List.of(sign.getLine(0), sign.getLine(1), sign.getLine(2), sign.getLine(3)));
	}

	@Test
	public void ftlFlightFollowsTheLookDirectionTimesTheShip() throws Exception {
		start(null);
		Player player = ship(Material.DIAMOND_BLOCK, 2, 100);
		player.addPermission("MassRelay.ftl");
		// FTL is switched on directly, so the move event alone decides flight and velocity.
		plugin.setFtl(player, true);
		call(new PlayerMoveEvent(player));
		assertTrue(player.getAllowFlight());
		assertEquals(0, player.getVelocity().getX(), 1e-9);
		// Facing yaw 0, the direction is (0,0,1), and two diamond blocks give a speed of 18 along
		// +Z.
		assertEquals(18, player.getVelocity().getZ(), 1e-9);
		// Flight may burn at most one redstone per move.
		assertTrue(count(player, Material.REDSTONE) >= 99);
		player.setItemInHand(stack(Material.DIAMOND, 3));
		face(player, 0, 90);
		call(new PlayerMoveEvent(player));
		// Looking straight down with three diamonds gives (0,-1,0) times 3.
		assertEquals(-3, player.getVelocity().getY(), 1e-9);
	}

	@Test
	public void ftlFlightRules() throws Exception {
		start(null);
		Player pilot = ship(Material.DIAMOND, 1, 0);
		plugin.setFtl(pilot, true);
		// Without MassRelay.ftl the move clears the flag and disallows flight.
		call(new PlayerMoveEvent(pilot));
		assertFalse(plugin.getFtl(pilot));
		assertFalse(pilot.getAllowFlight());
		pilot.addPermission("MassRelay.ftl");
		call(new PlayerMoveEvent(pilot));
		assertTrue(pilot.getAllowFlight());
		// An empty hand takes flight away again, while creative mode restores it.
		pilot.setItemInHand(null);
		call(new PlayerMoveEvent(pilot));
		assertFalse(pilot.getAllowFlight());
		pilot.setGameMode(GameMode.CREATIVE);
		call(new PlayerMoveEvent(pilot));
		assertTrue(pilot.getAllowFlight());
	}

	/** A probe in hand over a column of ores, looking down at bedrock at Y 5. */
	private Player probeSite(boolean diamond) {
		// The bedrock at Y 5 is the clicked target. The six ores lie on a diagonal within two
		// blocks on X and Z between Y 1 and 5, while the coal at (3,3,0) and at Y 0 lie outside
		// that column.
		world.getBlockAt(0, 5, 0).setType(Material.BEDROCK);
		Material[] ores = { Material.COAL_ORE, Material.IRON_ORE, Material.LAPIS_ORE, Material.REDSTONE_ORE, Material.GOLD_ORE, Material.DIAMOND_ORE };
		int[][] at = { { -2, 5, 2 }, { -1, 4, 1 }, { 0, 3, 0 }, { 1, 2, -1 }, { 2, 1, -2 }, { 2, 5, -2 } };
		for (int i = 0; i < ores.length; i++) world.getBlockAt(at[i][0], at[i][1], at[i][2]).setType(ores[i]);
		world.getBlockAt(3, 3, 0).setType(Material.COAL_ORE);
		world.getBlockAt(0, 0, 0).setType(Material.COAL_ORE);
		// Pitch 90 makes the player look straight down from Y 10.
		Player player = player(new Location(world, 0.5, 10, 0.5, 0, 90), "MassRelay.probe");
		ItemStack probe = stack(Material.IRON_SPADE, 1);
		// The probe is an iron spade enchanted with Fire Aspect. The diamond, when wanted, goes in
		// slot 1.
		probe.addEnchantment(Enchantment.FIRE_ASPECT, 1);
		player.setItemInHand(probe);
		if (diamond) player.getInventory().setItem(1, stack(Material.DIAMOND, 1));
		return player;
	}

	@Test
	public void probeMinesTheOresOfTheColumn() throws Exception {
		start(null);
		Player player = probeSite(true);
		// Mining gives one coal, one iron ore, four redstone and one gold ore, and a diamond joins
		// the one already held. Lapis gives six ink sacks with data 4, the dye data of
		// DyeColor.BLUE. There is one explosion per ore, the outside coal stays, and the probe is
		// used up.
		call(new PlayerInteractEvent(player, Action.LEFT_CLICK_BLOCK, world.getBlockAt(0, 5, 0)));
		assertEquals(1, count(player, Material.COAL));
		assertEquals(1, count(player, Material.IRON_ORE));
		assertEquals(4, count(player, Material.REDSTONE));
		assertEquals(1, count(player, Material.GOLD_ORE));
		assertEquals(2, count(player, Material.DIAMOND));
		ItemStack dye = player.getInventory().getItem(player.getInventory().first(Material.INK_SACK));
		assertEquals(6, dye.getAmount());
		assertEquals(4, dye.getDurability());
		assertEquals(6, world.getExplosions().size());
		assertEquals(Material.AIR, world.getBlockAt(-2, 5, 2).getType());
		assertEquals(Material.COAL_ORE, world.getBlockAt(3, 3, 0).getType());
		assertEquals(Material.COAL_ORE, world.getBlockAt(0, 0, 0).getType());
		assertEquals(Material.AIR, player.getItemInHand().getType());
	}

	@Test
	public void scanCountsTheOresOfTheColumnAndChangesNothing() throws Exception {
		start(null);
		Player player = probeSite(true);
		// A right-click only counts the ores by their initial letters. Blocks, the probe and the
		// world are left unchanged.
		call(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, null));
		assertEquals(List.of("C = 1, I = 1, L = 1, R = 1, G = 1, D = 1"), player.getMessages());
		assertEquals(Material.COAL_ORE, world.getBlockAt(-2, 5, 2).getType());
		assertEquals(Material.IRON_SPADE, player.getItemInHand().getType());
		assertTrue(world.getExplosions().isEmpty());
	}

	@Test
	public void probeNeedsADiamondAndThePermission() throws Exception {
		start(null);
		Player player = probeSite(false);
		// With no diamond in the inventory, both clicks reply with the same refusal.
		call(new PlayerInteractEvent(player, Action.LEFT_CLICK_AIR, null));
		call(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, null));
		assertEquals(2, player.getMessages().size());
		assertEquals("You must have a spaceship (diamond) in your inventory to use probes.", last(player));
		Player unpermitted = player(new Location(world, 0.5, 10, 0.5, 0, 90));
		// This player has a diamond and the same probe stack, but lacks MassRelay.probe, so the
		// probe does nothing.
		unpermitted.setItemInHand(player.getItemInHand());
		unpermitted.getInventory().setItem(1, stack(Material.DIAMOND, 1));
		call(new PlayerInteractEvent(unpermitted, Action.LEFT_CLICK_AIR, null));
		assertTrue(world.getExplosions().isEmpty());
		assertEquals(Material.IRON_SPADE, unpermitted.getItemInHand().getType());
	}

	@Test
	public void shieldCancelsDamageAndReturnsItWithADiamondBlock() throws Exception {
		start(null);
		// A diamond-block ship with three redstone is shielded against the hit.
		Player player = ship(Material.DIAMOND_BLOCK, 1, 3);
		LivingEntity attacker = new LivingEntity(new Location(world, 3, 64, 0));
		EntityDamageByEntityEvent hit = new EntityDamageByEntityEvent(attacker, player, 5);
		// The hit is cancelled and its 5 damage goes back to the attacker, 20 to 15, with a CLICK1
		// effect and one redstone burnt.
		call(hit);
		assertTrue(hit.isCancelled());
		assertEquals(15, attacker.getHealth());
		assertEquals(List.of(Effect.CLICK1), world.getEffects());
		assertEquals(2, count(player, Material.REDSTONE));

		Projectile arrow = new Projectile(new Location(world, 3, 65, 0));
		// A projectile is removed, and a new one shot by the player is added last to the world's
		// entities.
		call(new EntityDamageByEntityEvent(arrow, player, 5));
		assertFalse(world.getEntities().contains(arrow));
		Projectile returned = (Projectile) world.getEntities().get(world.getEntities().size() - 1);
		assertEquals(player, returned.getShooter());
	}

	@Test
	public void shieldRules() throws Exception {
		start(null);
		LivingEntity attacker = new LivingEntity(new Location(world, 3, 64, 0));
		// Diamonds shield but do not return damage, so the attacker keeps 20.
		EntityDamageByEntityEvent diamonds = new EntityDamageByEntityEvent(attacker, ship(Material.DIAMOND, 1, 1), 5);
		call(diamonds);
		assertTrue(diamonds.isCancelled());
		assertEquals(20, attacker.getHealth());
		// With no redstone the shield does not act and the hit goes through.
		EntityDamageByEntityEvent unfuelled = new EntityDamageByEntityEvent(attacker, ship(Material.DIAMOND_BLOCK, 1, 0), 5);
		call(unfuelled);
		assertFalse(unfuelled.isCancelled());
		assertEquals(20, attacker.getHealth());

		// Two shields: the returned hit is shielded, not returned again.
		Player first = ship(Material.DIAMOND_BLOCK, 1, 1);
		Player second = ship(Material.DIAMOND_BLOCK, 1, 1);
		// The second player hits the first, and each burns its only redstone, so neither keeps
		// any.
		call(new EntityDamageByEntityEvent(second, first, 5));
		assertEquals(20, second.getHealth());
		assertEquals(-1, first.getInventory().first(Material.REDSTONE));
		assertEquals(-1, second.getInventory().first(Material.REDSTONE));
	}

	@Test
	public void thanixExplodesOncePerDiamondBlockAtTheTarget() throws Exception {
		start(null);
		// This bedrock is the target straight ahead, 40 blocks along +Z at Y 65.
		world.getBlockAt(0, 65, 40).setType(Material.BEDROCK);
		Player player = ship(Material.DIAMOND_BLOCK, 3, 2);
		player.getInventory().setItem(7, stack(Material.IRON_BLOCK, 1));
		// Three diamond blocks give three explosions, each at the centre of the target block, and
		// one redstone is burnt.
		call(new PlayerInteractEvent(player, Action.LEFT_CLICK_AIR, null));
		assertEquals(3, world.getExplosions().size());
		for (Location explosion : world.getExplosions()) assertEquals("0.5,65.5,40.5", explosion.getX() + "," + explosion.getY() + "," + explosion.getZ());
		assertEquals(1, count(player, Material.REDSTONE));
		// The second click adds no explosions.
		call(new PlayerInteractEvent(player, Action.LEFT_CLICK_AIR, null));
		assertEquals(3, world.getExplosions().size());
	}

	@Test
	public void aWorldSwitchedOffInTheConfigHasNoShips() throws Exception {
		World other = server.createWorld("other");
		// The config switches ships off in "world" only, and "other" is not listed.
		start("worlds:\n  world: false\n");
		Player player = ship(Material.DIAMOND, 9, 2);
		player.addPermission("MassRelay.relay");
		server.dispatchCommand(player, "relay v");
		assertEquals("FTL Drives: false", last(player));
		// Jump, flight and shield all do nothing here: the player stays put, cannot fly and keeps
		// both redstone.
		call(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, null));
		call(new PlayerMoveEvent(player));
		call(new EntityDamageByEntityEvent(new LivingEntity(new Location(world, 3, 64, 0)), player, 5));
		assertEquals(0.5, player.getLocation().getZ(), 0);
		assertFalse(player.getAllowFlight());
		assertEquals(2, count(player, Material.REDSTONE));

		Player elsewhere = player(new Location(other, 0.5, 64, 0.5));
		elsewhere.setItemInHand(stack(Material.DIAMOND, 9));
		elsewhere.getInventory().setItem(5, stack(Material.REDSTONE, 2));
		// In the other world the same nine-diamond ship jumps 180 blocks along +Z.
		call(new PlayerInteractEvent(elsewhere, Action.RIGHT_CLICK_AIR, null));
		assertEquals(180.5, elsewhere.getLocation().getZ(), 1e-9);
	}
}
