// Stand-in server: it does the host's part for a plug-in and no more. It loads a plug-in from
// its plugin.yml, runs command lines for a sender, keeps worlds in memory and, through its
// PluginManager, delivers events. main() runs it from the console.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
	private final Map<String, World> worlds = new LinkedHashMap<String, World>();
	private final PluginManager pluginManager = new PluginManager();
	private final Map<Command, JavaPlugin> commands = new LinkedHashMap<Command, JavaPlugin>();
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();

	public World createWorld(String name) {
		worlds.put(name, new World(name, this));
		return worlds.get(name);
	}

	public World getWorld(String name) {
		return worlds.get(name);
	}

	public List<World> getWorlds() {
		return new ArrayList<World>(worlds.values());
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public JavaPlugin loadPlugin(File jar) throws Exception {
		return loadPlugin(new URLClassLoader(new URL[] { jar.toURI().toURL() }, Server.class.getClassLoader()));
	}

	/**
	 * Reads plugin.yml from the loader, creates the main class with its data folder plugins/name/,
	 * takes its commands and enables it.
	 */
	public JavaPlugin loadPlugin(ClassLoader loader) throws Exception {
		Map<String, Object> description;
		try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
			description = new Yaml().load(in);
		}
		String name = String.valueOf(description.get("name"));
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(String.valueOf(description.get("main"))).getDeclaredConstructor().newInstance();
		plugin.initialize(this, name, String.valueOf(description.get("version")), new File("plugins", name));
		Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.get("commands");
		if (declared != null) {
			for (Map.Entry<String, Map<String, Object>> command : declared.entrySet()) {
				// Only the usage is read. Aliases and permission entries in plugin.yml are ignored
				// here, whereas Bukkit registers and checks them.
				Object usage = command.getValue() == null ? null : command.getValue().get("usage");
				commands.put(new Command(command.getKey(), usage == null ? "" : String.valueOf(usage)), plugin);
			}
		}
		plugins.add(plugin);
		plugin.onEnable();
		return plugin;
	}

	/**
	 * Hands the command to the plug-in that declares it; when that returns false the sender gets
	 * the usage.
	 */
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.trim().split(" +");
		for (Map.Entry<Command, JavaPlugin> entry : commands.entrySet()) {
			Command command = entry.getKey();
			if (!command.getName().equalsIgnoreCase(words[0])) continue;
			// An exception from onCommand reaches the caller unwrapped; Bukkit wraps it in a
			// CommandException.
			if (!entry.getValue().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length)) && !command.getUsage().isEmpty()) {
				for (String line : command.getUsage().replace("<command>", words[0]).split("\n")) sender.sendMessage(line);
			}
			return true;
		}
		sender.sendMessage("Unknown command \"" + words[0] + "\".");
		return false;
	}

	public void stop() {
		for (JavaPlugin plugin : plugins) plugin.onDisable();
		plugins.clear();
	}

	/**
	 * Creates the world "world", loads the plug-in jar named by the first argument and runs
	 * console lines until "stop" or the end of input.
	 */
	public static void main(String[] args) throws Exception {
		Server server = new Server();
		server.createWorld("world");
		server.loadPlugin(new File(args[0]));
		CommandSender console = new ConsoleCommandSender();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
			if (line.trim().isEmpty()) continue;
			try {
				server.dispatchCommand(console, line);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		server.stop();
	}
}
