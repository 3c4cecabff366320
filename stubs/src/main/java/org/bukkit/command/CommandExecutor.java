/* Stand-in for the Bukkit server API, written for this project: only what the plug-ins call. */
package org.bukkit.command;

public interface CommandExecutor
{
	boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
