/*
 * Plugin entry point that prepares the configuration and starts a sanity monitor for each player
 * who joins. On enable it writes the bundled default config if none exists, then checkConfig
 * replaces missing or out-of-range values with those from Defaults before the command executor
 * reads them. The join handler creates one InsanityMonitor per player, which then manages its own
 * events and timer.
 */
package com.selbeza.minersinsanity;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class MinersInsanity extends JavaPlugin implements Listener
{
	@Override
	public void onEnable()
	{
		//set up config file, then fill in missing or improper values with defaults
		saveDefaultConfig();
		getLogger().info(" -- Config loaded! -- ");
		// Must run before the executor is built and before any monitor exists, since both read
		// these keys in their constructors.
		checkConfig();
		
		// Registers this class so onJoin receives join events.
		getServer().getPluginManager().registerEvents(this, this);
		getCommand("insanity").setExecutor(new InsanityCommandExecutor(this));
	}
	
	@Override
	public void onDisable()
	{
		getLogger().info(" -- Miner's Insanity shutting down -- ");
		// nothing needed yet
	}
	
	@EventHandler
	public void onJoin(PlayerJoinEvent event)
	{
		// Each joining player gets its own monitor, which registers itself as listener and scheduled task.
		new InsanityMonitor(this, event.getPlayer());
	}
	
	/**
	 * Each key is checked for presence and, for numbers, range; bad values are replaced in the
	 * loaded configuration only, since nothing here calls saveConfig.
	 */
	public void checkConfig()
	{
		String msg = " not set - defaulting to recommended value (";
		String msg2 = " Improper value - defaulting to recommended value (";
		if (!getConfig().isSet("InsanityThreshold"))
		{
			getLogger().info("InsanityThreashold" + msg + Defaults.INSANITYTHRESHOLD +")");
			getConfig().set("InsanityThreshold", Defaults.INSANITYTHRESHOLD);
		} else {
			int x = getConfig().getInt("InsanityThreshold");
			// The threshold is compared with the player's Y coordinate, hence the 0 to 255 range.
			if (x<0 || x > 255)
			{
				getLogger().info("InsanityThresold is an altititude, therefore it should be between 0 and 255");
				getLogger().info(msg2+Defaults.INSANITYTHRESHOLD+")");
				getConfig().set("InsanityThreshold", Defaults.INSANITYTHRESHOLD);
			}
		}
		if (!getConfig().isSet("SanityLossRate"))
		{
			getLogger().info("SanityLossRate" + msg + Defaults.SANITYLOSSRATE +")");
			getConfig().set("SanityLossRate", Defaults.SANITYLOSSRATE);
		} else {
			int x = getConfig().getInt("SanityLossRate");
			// Rates must be positive because the monitor's counters start at 1 and fire only when
			// they equal the rate; a zero or negative rate would never fire.
			if (x <=0)
			{
				getLogger().info("SanityLossRate needs a nonzero, positive value, therefore it should be above 0");
				getLogger().info(msg2+Defaults.SANITYLOSSRATE+")");
				getConfig().set("SanityLossRate", Defaults.SANITYLOSSRATE);
			}
		}
		if (!getConfig().isSet("HealthLossRate"))
		{
			getLogger().info("HealthLossRate"+msg+Defaults.HEALTHLOSSRATE+")");
			getConfig().set("HealthLossRate", Defaults.HEALTHLOSSRATE);
		} else {
			int x = getConfig().getInt("HealthLossRate");
			if (x <=0)
			{
				getLogger().info("HealthLossRate needs a nonzero, positive value., therefore it should be above 0");
				getLogger().info(msg2+Defaults.HEALTHLOSSRATE+")");
				getConfig().set("HealthLossRate", Defaults.HEALTHLOSSRATE);
			}
		}
		if (!getConfig().isSet("HealthLossAmount"))
		{
			getLogger().info("HealthLossAmount"+msg+Defaults.HEALTHLOSSAMOUNT+")");
			getConfig().set("HealthLossAmount", Defaults.HEALTHLOSSAMOUNT);
		} else {
			int x = getConfig().getInt("HealthLossAmount");
			// Zero is allowed, giving insanity effects without health damage.
			if (x <0)
			{
				getLogger().info("HealthLossAmount needs a non-negative value., therefore it should be above -1");
				getLogger().info(msg2+Defaults.HEALTHLOSSAMOUNT+")");
				getConfig().set("HealthLossAmount", Defaults.HEALTHLOSSAMOUNT);
			}
		}
		
		if (!getConfig().isSet("MaxSanity"))
		{
			getLogger().info("MaxSanity"+msg+Defaults.MAXSANITY+")");
			getConfig().set("MaxSanity", Defaults.MAXSANITY);
		} else {
			int x = getConfig().getInt("MaxSanity");
			// A positive maximum is needed because new and dead players are reset to it.
			if (x <=0)
			{
				getLogger().info("MaxSanity needs a nonzero, positive value., therefore it should be above 0");
				getLogger().info(msg2+Defaults.MAXSANITY+")");
				getConfig().set("MaxSanity", Defaults.MAXSANITY);
			}
		}

		
		if (!getConfig().isSet("InsanityVocalization"))
		{
			getLogger().info("InsanityVocalization"+msg+Defaults.INSANITYVOCALIZATION+")");
			getConfig().set("InsanityVocalization", Defaults.INSANITYVOCALIZATION);
		}
		// Without a message list vocalization is switched off even when it was set to true.
		if (!getConfig().isSet("InsanityVocalizationMessages"))
		{
			getLogger().info("InsanityVocalizationMessages not found, disabling feature.");
			getConfig().set("InsanityVocalization", false);
		}
	}
	
}
