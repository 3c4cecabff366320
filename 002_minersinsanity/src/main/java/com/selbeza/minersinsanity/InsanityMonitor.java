/*
 * Tracks one player's sanity and punishes long stays below a configured height. The constructor
 * reads its settings from the config, seeds sanity in player metadata if none is stored, registers
 * for death and quit events and schedules run once per second. Each run counts seconds toward the
 * sanity and health periods, then drains or restores sanity by height, and at zero sanity deals
 * damage with a chance of a potion effect or message. Death resets sanity to the maximum; quitting
 * unregisters the handlers and cancels the task.
 */
package com.selbeza.minersinsanity;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class InsanityMonitor implements Listener, Runnable 
{

	private JavaPlugin plugin;
	private Player player;
	
	public int insanityThreshold = Defaults.INSANITYTHRESHOLD;
	public int maxSanity = Defaults.MAXSANITY;
	public int sanityLossRate = Defaults.SANITYLOSSRATE;
	public int healthLossRate = Defaults.HEALTHLOSSRATE;
	public int healthLossAmount = Defaults.HEALTHLOSSAMOUNT;
	public boolean insanityVocalization = Defaults.INSANITYVOCALIZATION;
	public List<String> messages;
	public boolean debug = false;
	
	/**
	 * Seconds counted toward the next sanity change and health loss; both start at 1 so an action
	 * fires on the call where the count equals its rate.
	 */
	private int sanityLossCount = 1;
	private int healthLossCount = 1;
	/**
	 * Scheduler id kept so onQuit can cancel this repeating task.
	 */
	private int taskNumber;
	
	public InsanityMonitor(JavaPlugin plugin, Player player)
	{
		this.plugin = plugin;
		this.player = player;
		this.insanityThreshold = plugin.getConfig().getInt("InsanityThreshold");
		this.maxSanity = plugin.getConfig().getInt("MaxSanity");
		this.sanityLossRate = plugin.getConfig().getInt("SanityLossRate");
		this.healthLossRate = plugin.getConfig().getInt("HealthLossRate");
		this.healthLossAmount = plugin.getConfig().getInt("HealthLossAmount");
		this.insanityVocalization = plugin.getConfig().getBoolean("InsanityVocalization");
		this.messages = plugin.getConfig().getStringList("InsanityVocalizationMessages");
		this.debug = plugin.getConfig().getBoolean("Debug", false);
		
		
		
		if (this.debug)
		{
			plugin.getLogger().info("insanityThreshold is: " + this.insanityThreshold);
			plugin.getLogger().info("maxSanity is: " + this.maxSanity);
			plugin.getLogger().info("sanityLossRate is: " + this.sanityLossRate);
			plugin.getLogger().info("healthLossRate is: " + this.healthLossRate);
			plugin.getLogger().info("healthLossAmount is: " + this.healthLossAmount);
			plugin.getLogger().info("insanityVocalization is: " + this.insanityVocalization);
			plugin.getLogger().info("Count of messages is: " + this.messages.size());
		}
		// If getsanity() == -1, the player has not been monitored. So we have to set max sanity
		int currentSanity = getSanity();
		if (currentSanity == -1)
		{
			currentSanity = this.maxSanity;
			setSanity(currentSanity);
		}
		
		// Intialization is complete
		if (this.debug){plugin.getLogger().info("Monitoring insanity of: " + player.getDisplayName() + "(" + getSanity() + ")");}
		// This instance receives every player's death and quit events, which is why the handlers
		// compare the event's player with the watched one.
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		
		// Make this run every second, starting after two seconds. Currently we check for things like sanity loss at the exact same time. 
		taskNumber = plugin.getServer().getScheduler().scheduleSyncRepeatingTask(plugin, this, 40L, 20L);
	}
	
	
	@EventHandler
	public void onPlayerDeath(PlayerDeathEvent event)
	{
		if (this.player == event.getEntity())
		{
			if(getSanity() == 0){
			event.setDeathMessage(player.getName() + " died while insane.");
			}
			// Resetting here means a respawned player starts with full sanity, whatever caused the
			// death.
			setSanity(this.maxSanity);
			
			if (this.debug){plugin.getLogger().info("I died (" + player.getDisplayName() +")");}
			
		} else if (this.debug) {
			plugin.getLogger().info("someone else died (" + player.getDisplayName() +")");
		}
		
	}
	@EventHandler
	public void onQuit(PlayerQuitEvent event)
	{
		if (this.player == event.getPlayer())
		{
			// Unregistering both handler lists and cancelling the task stop all further calls into
			// this monitor.
			PlayerQuitEvent.getHandlerList().unregister(this);
			PlayerDeathEvent.getHandlerList().unregister(this);
			
			//teardown methods for all listeners, if there are any
			plugin.getServer().getScheduler().cancelTask(taskNumber);
			
			
			if (this.debug){plugin.getLogger().info("I quit (" + player.getDisplayName() +")");}
			
		} else if (this.debug) {
			plugin.getLogger().info("someone else quit (" + player.getDisplayName() +")");
		}
		
	}
	
	// here is the major monitoring per second stuff is done. 
	@Override
	public void run() {
		
		// don't monitor players while they are dead
		if (this.player.isDead()){return;}
		// players are not affected in creative mode
		if (this.player.getGameMode() == GameMode.CREATIVE){return;}
		
		
		// The following keep track of how many seconds have passed since the last time X has been done.
		// "OP" stands for "ok to perform", and since run is executed every second, these will become true
		// every sanityLossRate and healthLossRate seconds respectively.
		boolean sanityOPActive = false;
		boolean healthOPActive = false;
		
		
		// With a rate of 3 the count goes 1, 2, 3; the third call fires and resets it to 1, so the
		// action happens every 3 seconds.
		if (sanityLossCount == sanityLossRate)
		{
			sanityOPActive=true;
			sanityLossCount = 1;
		} else {
			sanityLossCount++;
		}
		
		if (healthLossCount == healthLossRate)
		{
			healthOPActive=true;
			healthLossCount = 1;
		} else {
			healthLossCount++;
		}
		
		
		Location loc = player.getLocation();
		
		// The health counter keeps advancing while the player is above the threshold, so the first
		// damage after sanity reaches zero can come sooner than a full health period.
		if (loc.getY() < insanityThreshold)
		{
			
			// if ok to perform sanity loss ops and have at least some sanity left, lose a point of sanity
			if(sanityOPActive && getSanity() > 0)
			{
				setSanity(getSanity() -1);
				player.sendMessage(sanityIndicator(getSanity(), maxSanity));
			}
			
			
			// Checked after the decrement, so the second that drops sanity to zero can also deal
			// damage if the health counter fires then.
			if (getSanity() == 0)
			{
				if(healthOPActive && player.getHealth() > 0)
				{
					// don't let the health passed to player.setHealth() go below zero.
					player.setHealth(player.getHealth() - Math.min(healthLossAmount, player.getHealth()));
					// Picks 0 to 4: blindness on 0, nausea on 1 or 2, nothing on 3 or 4. Durations
					// are in ticks, 20 per second; with a health rate of 5 blindness lasts 400
					// ticks (20 s) and nausea 200 ticks (10 s).
					switch((int)(Math.random()*5))
					{
						case 0:
							player.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, (healthLossRate * 4) * 20, 1));
							break;
						case 1:
							player.addPotionEffect(new PotionEffect(PotionEffectType.CONFUSION, (healthLossRate * 2) * 20, 1));
							break;
						case 2:
							player.addPotionEffect(new PotionEffect(PotionEffectType.CONFUSION, (healthLossRate * 2) * 20, 1));
							break;
					}
					// About one damage tick in five also sends a random configured message; the
					// empty check keeps the index in range.
					if(insanityVocalization && !messages.isEmpty() && Math.random() < 0.20)
					{
						player.sendMessage(ChatColor.RED + messages.get((int) (Math.random() * messages.size())));
					}
				}
				
			}
		} else {
			// Above the threshold sanity climbs back one point per sanity period, capped at
			// maxSanity.
			if (sanityOPActive && getSanity() < maxSanity)
			{
				setSanity(getSanity()+1);
				player.sendMessage(sanityIndicator(getSanity(), maxSanity));
				
			}
		}
	}
	
	private int getSanity() {
	    // Several plugins can attach values under one key, so the first value owned by a plugin
	    // with this plugin's name is used.
	    List<MetadataValue> values = player.getMetadata("MinersInsanity.sanity");  

	    for(MetadataValue value : values)
	    {
	    	// Check that the metadata is owned *this plugin*.
	        if(value.getOwningPlugin().getDescription().getName().equals(plugin.getDescription().getName()))
	        {
	            return value.asInt();
	        }
	    }
	    // if nothing is found an integer of -1 is returned, indicating not set.
	    return -1;
	}
	private void setSanity(int sanity)
	{
		player.setMetadata("MinersInsanity.sanity", new FixedMetadataValue(this.plugin, sanity));
		// Technically, all we need to do here, for the monitoring data to be retrievable later, is to store it somewhere.
		// The metadata stuff is a OK way to do that, but more complex options are possible.
	}
	
	
	
	
	/**
	 * Builds a bar max characters long: green marks for current sanity, red for the rest, with
	 * brackets tinted by level.
	 */
	private String sanityIndicator(int current, int max)
	{
		String retstring = "";
		ChatColor color;
		// Integer division sets the bands: with max 10, max/3 is 3, so 7 to 10 is green, 4 to 6
		// yellow and 0 to 3 red.
		if (current > ((max/3) * 2))
		{
			color = ChatColor.GREEN;
		}
		else if (current > (max/3))
		{
			color = ChatColor.YELLOW;
		}
		else 
		{
			color = ChatColor.RED;
		}
		
		retstring = retstring + color + "Sanity: [" + ChatColor.GREEN;
	    
	    int i = 0;
		for (i = 0; i < current; i++) { retstring = retstring + "|"; }
		
		retstring = retstring + ChatColor.RED;
	    // i carries over from the first loop, so current 4 of max 10 gives 4 green and 6 red
	    // marks.
	    for (;i<max; i++) { retstring = retstring + "|"; }
	    
	    retstring = retstring + color + "]";
		
		return retstring;
	}
	
	

}
