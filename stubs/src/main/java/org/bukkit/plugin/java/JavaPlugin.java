// Stand-in for org.bukkit.plugin.java.JavaPlugin of the Bukkit API: the base of a plug-in's main
// class, which the server creates and hands its name, version and data folder.
package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public abstract class JavaPlugin {
	private Server server;
	private String name;
	private String version;
	private File dataFolder;

	public final void initialize(Server server, String name, String version, File dataFolder) {
		this.server = server;
		this.name = name;
		this.version = version;
		this.dataFolder = dataFolder;
	}

	public Server getServer() {
		return server;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	@Override
	public String toString() {
		return name + " v" + version;
	}
}
