/* Stand-in for the Bukkit server API, written for this project: only what the plug-ins call. */
package org.bukkit.command;

import org.bukkit.Server;

public class ConsoleCommandSender implements CommandSender
{
	private final Server server;

	public ConsoleCommandSender(Server server)
	{
		this.server = server;
	}

	@Override
	public String getName()
	{
		return "CONSOLE";
	}

	@Override
	public void sendMessage(String message)
	{
		server.print(message);
	}

	/** The console holds every permission. */
	@Override
	public boolean hasPermission(String permission)
	{
		return true;
	}
}
