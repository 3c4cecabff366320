/*
 * Serves as the plugin entry point. On enable it writes the default config if none exists, logs a
 * banner, registers itself for join events, corrects bad or unset config values and binds the
 * "insanity" command. Each join builds an InsanityMonitor, which reads the config in its
 * constructor. So the corrections made by checkConfig apply to every monitor created after
 * onEnable. Those corrections change only the loaded configuration; nothing here saves them.
 */
package com.selbeza.minersinsanity;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class MinersInsanity extends JavaPlugin implements Listener{


	public void onEnable()
	{
		saveDefaultConfig();
		Server server = getServer();
		ConsoleCommandSender console = server.getConsoleSender();
		console.sendMessage(ChatColor.BLUE + "[" + getName() + "] ---------------------------------");
		console.sendMessage(ChatColor.BLUE + "[" + getName() + "] Plugin has been enabled");
		console.sendMessage(ChatColor.BLUE + "[" + getName() + "] ---------------------------------");
		console.sendMessage(ChatColor.BLUE + "[" + getName() + "] Version: " + this.getDescription().getVersion());
		console.sendMessage(ChatColor.BLUE + "[" + getName() + "] ---------------------------------");

		getServer().getPluginManager().registerEvents(this, this);
		// Runs after registration but within onEnable, so the values are corrected before the
		// server hands this listener any join event.
		checkConfig();

		getCommand("insanity").setExecutor(new InsanityCommandExecutor(this));



	}
	public void onDisable(){
		Server server = getServer();
		ConsoleCommandSender console = server.getConsoleSender();
		console.sendMessage(ChatColor.BLUE + "[" + getName() + "] ---------------------------------");
		console.sendMessage(ChatColor.BLUE + "[" + getName() + "] Plugin has been disabled");
		console.sendMessage(ChatColor.BLUE + "[" + getName() + "] ---------------------------------");
	}
	
	//event listener to start monitoring players
	@EventHandler
	public void onJoin(PlayerJoinEvent event) {
		// No reference is kept. The monitor stays reachable through its own event registration and
		// repeating scheduler task until its player's quit event unregisters both.
		new InsanityMonitor(this, event.getPlayer());
	}




	//sanity check config
	public void checkConfig()
	{

		// Each log line is built as key + message + default + ")", for example "SanityLossRate not
		// set - defaulting to recommended value (3)".
		String msg = " not set - defaulting to recommended value (";
		String msg2 = " Improper value - defaulting to recommended value (";
		//insanityThreshold -1 < n < 256, default 52
		if(!getConfig().isSet("InsanityThreshold")){
			getLogger().info("InsanityThreashold" + msg + "52)");
			getConfig().set("InsanityThreshold", 52);
		}
		else {
			int x = getConfig().getInt("InsanityThreshold");
			// Accepts 0 through 255 inclusive; anything outside is reset to 52.
			if( (x < 0) || (x > 255)) {
				getLogger().info("InsanityThresold is an altititude, therefore it should be between 0 and 255");
				getLogger().info(msg2 + "52)");
				getConfig().set("InsanityThreshold", 52);
			}
		}

		//sanity loss Rate n > 0, default 3
		if(!getConfig().isSet("SanityLossRate")){
			getLogger().info("SanityLossRate" + msg + "3)");
			getConfig().set("SanityLossRate", 3);
		}
		else {
			int x = getConfig().getInt("SanityLossRate");
			// The monitor starts its counter at 1, counts up and fires only when the counter
			// equals the rate. A rate of 0 or less would never be matched, so sanity would never
			// drop.
			if( x <= 0) {
				getLogger().info("SanityLossRate needs a nonzero, positive value, therefore it should be above 0");
				getLogger().info(msg2 + "3)");
				getConfig().set("SanityLossRate", 3);
			}
		}
		//health Loss Rate n > 0, default 5
		if(!getConfig().isSet("HealthLossRate")){
			getLogger().info("HealthLossRate" + msg + "5)");
			getConfig().set("HealthLossRate", 5);
		}
		else {
			int x = getConfig().getInt("HealthLossRate");
			if( x <= 0) {
				getLogger().info("HealthLossRate needs a nonzero, positive value., therefore it should be above 0");
				getLogger().info(msg2 + "5)");
				getConfig().set("HealthLossRate", 5);
			}
		}

		//health Loss Amount n >= 0, default 2
		if(!getConfig().isSet("HealthLossAmount")){
			getLogger().info("HealthLossAmount" + msg + "2)");
			getConfig().set("HealthLossAmount", 2);
		}
		else {
			int x = getConfig().getInt("HealthLossAmount");
			// Zero is allowed: the monitor subtracts min(amount, health), so insanity then costs
			// no health.
			if( x < 0) { //Health Loss Amount can be set at nil
				getLogger().info("HealthLossAmount needs a non-negative value., therefore it should be above -1");
				getLogger().info(msg2 + "2)");
				getConfig().set("HealthLossAmount", 2);
			}
		}
		//Max Sanity n > 0, default 10
		if(!getConfig().isSet("MaxSanity")){
			getLogger().info("MaxSanity" + msg + "10)");
			getConfig().set("MaxSanity",10);
		}
		else {
			int x = getConfig().getInt("MaxSanity");
			// Must be positive because the monitor starts players at this value and divides by it
			// to get the bar percentage.
			if( x <= 0) {
				getLogger().info("MaxSanity needs a nonzero, positive value., therefore it should be above 0");
				getLogger().info(msg2 + "10)");
				getConfig().set("MaxSanity",10);
			}
		}
		//InsanityVocalization default 2
		if(!getConfig().isSet("InsanityVocalization")) {
			getLogger().info("InsanityVocalization" + msg + "2)");
			getConfig().set("InsanityVocalization", 2);
		}
		//check messages
		if(!getConfig().isSet("InsanityVocalizationMessages")) {
			getLogger().info("InsanityVocalizationMessages not found, disabling feature.");
			// When no message list is set, InsanityVocalization is overwritten with false,
			// replacing any number set above.
			getConfig().set("InsanityVocalization", false);
		}

	}
}
