// Stand-in for org.bukkit.command.Command of the Bukkit API: a command that a plug-in's plugin.yml
// declares, with its usage.
package org.bukkit.command;

public class Command {
	private final String name;
	private final String usage;

	public Command(String name, String usage) {
		this.name = name;
		this.usage = usage;
	}

	public String getName() { return name; }
	public String getUsage() { return usage; }
}
