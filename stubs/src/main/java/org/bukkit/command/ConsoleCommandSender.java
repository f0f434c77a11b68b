// Stand-in for org.bukkit.command.ConsoleCommandSender of the Bukkit API: the server console,
// which prints what it is sent.
package org.bukkit.command;

public class ConsoleCommandSender implements CommandSender {
	public void sendMessage(String message) {
		System.out.println(message);
	}
}
