/*
 * Handles the insanity command by reading its first argument and replying with a help line, an
 * info text or an error. The threshold shown in the info reply is read from the config once, when
 * this executor is built.
 */
package com.selbeza.minersinsanity;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class InsanityCommandExecutor implements CommandExecutor {

	private JavaPlugin plugin;
	public int maxSanity = Defaults.MAXSANITY;
	public int insanityThreshold = Defaults.INSANITYTHRESHOLD;
	
	public InsanityCommandExecutor(JavaPlugin plugin)
	{
		this.plugin = plugin;
		// These reads replace the field initializers; the plugin builds this executor after its
		// config check, so missing keys already hold defaults.
		this.maxSanity = plugin.getConfig().getInt("MaxSanity");
		this.insanityThreshold = plugin.getConfig().getInt("InsanityThreshold");
	}
	
	

	@Override
	public boolean onCommand(CommandSender sender, Command cmd,
			String label, String[] args) {
		if (cmd.getName().equalsIgnoreCase("insanity")) 
		{
		// The placeholder matches none of the known subcommands, so a call with an empty argument
		// array ends in the final invalid-command reply.
		String firstArg = "Thestring";
	    // checking the length because its very common to get an array with a zero length from this
	    // and otherwise it errors
		if (args == null)
		{
			firstArg = "NoArgs";
	    } else if (args.length != 0)
	    {
	        firstArg = args[0];
	    }
	    
	    if (firstArg == "NoArgs")
	    {

	    	sender.sendMessage(ChatColor.RED + "Invalid Insanity command, try /insanity help"); 
	    	
	    }
	    else if(firstArg.equalsIgnoreCase("help"))
	    {
	    	sender.sendMessage(ChatColor.YELLOW + "Commands: " + ChatColor.WHITE + 
	    			"\n/insanity info");
	    }
	    else if(firstArg.equalsIgnoreCase("info"))
	    {
	    	if (sender.hasPermission("minersinsanity.info"))
	    	{
	    		
	    		sender.sendMessage(ChatColor.YELLOW + "[Miner's Insanity Info]" + ChatColor.WHITE + "You will lose sanity if you go below " + this.insanityThreshold + " blocks. "
	    				+ "Once insanity reaches zero you will start to experience "
	    				+ "odd effects such as damage, potion effects, and even messages.");
	    	}
	    }
	    else 
	    {
	    	sender.sendMessage(ChatColor.RED + "Invalid Insanity command, try /insanity help");
	    }
		// True tells Bukkit the command was handled, so it prints no usage text.
		return true;
		}
		return false;
	}

}
