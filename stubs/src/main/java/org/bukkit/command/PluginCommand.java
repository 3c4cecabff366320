/* Stand-in for the Bukkit server API, written for this project: only what the plug-ins call. */
package org.bukkit.command;

/** A command that a plugin.yml declares; a false answer from its executor sends the usage back. */
public class PluginCommand extends Command
{
	private final String usage;
	private CommandExecutor executor;

	public PluginCommand(String name, String usage)
	{
		super(name);
		this.usage = usage;
	}

	public void setExecutor(CommandExecutor executor)
	{
		this.executor = executor;
	}

	public void execute(CommandSender sender, String label, String[] args)
	{
		if ((executor == null || !executor.onCommand(sender, this, label, args)) && usage != null)
		{
			sender.sendMessage(usage.replace("<command>", label));
		}
	}
}
