/* Stand-in for the Bukkit server API, written for this project: only what the plug-ins call. */
package org.bukkit.command;

public interface CommandSender
{
	String getName();

	void sendMessage(String message);

	boolean hasPermission(String permission);
}
