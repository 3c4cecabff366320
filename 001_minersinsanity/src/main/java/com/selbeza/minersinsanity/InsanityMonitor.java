package com.selbeza.minersinsanity;

import com.connorlinfoot.actionbarapi.ActionBarAPI;

import java.util.List;

import me.confuser.barapi.BarAPI;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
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

/**
 * Each joining player gets one instance. It listens for that player's death and quit and runs once
 * a second to move their sanity up or down.
 */
public class InsanityMonitor implements Listener, Runnable {

	//configuration fields 
	public boolean enableHeightLevel = false; //flag to indicate whether players go insane below heightLevelThreshold, default to false
	public boolean enableLightLevel = false; //flag to indicate whether players go insane below lightLevel max Threshold, default to false
	public boolean enableSunlightLevel = false; //flag to indicate whether players go insane below sunLightLevel max Threshold, default to false
	public int heightLevelThreshold = 52; //the maximum altitude that players will lose sanity, default to 52
	public int lightLevelThreshold = 52; //the maximum lightLevel that players will lose sanity, default to 52
	public int sunlightLevelThreshold = 52; //the maximum sunLightLevel that players will lose sanity, default to 52
	public int maxSanity = 10; //the maximum sanity level for a player, default to 10
	public int sanityLossRate = 3; //number of task runs between losing one point of sanity, default to 3
	public int sanityGainRate = 3; //number of task runs between gaining one point of sanity, default to 3
	public int healthLossRate = 5; //number of task runs between losing 'healthLossAmount' health while insane, default to 5
	public int healthLossAmount = 2; //number of hitpoints player will lose while insane, default to 2
	public int vocalizationChance = 2; //out of 10, the chance for a player to vocalize if insane, default to 2 (20%)
	public int blindnessChance = 10; //out of 10, the chance for a player to gain blindness if insane, default to 10 (100%)
	public int confusionChance = 5; //out of 10, the chance for a player to gain confusion if insane, default to 5 (50%)
	public int hallucinationChance = 1; //out of 10, chance for a zombie to spawn somewhere if insane, default to 1 (10%)
	public List<String> messages; //list of possible vocalizations for players when insane
	public boolean debug = false; //flag to indicate verbose logging info, default to false
	public boolean chatSanity = false; //flag to indicate whether chat messaged are displayed indicating sanity levels, default to false
	public boolean barSanity = false; //flag to indicate whether bar messaged are displayed indicating sanity levels, default to false
	public boolean actionBarSanity = false; //flag to indicate whether action messaged are displayed indicating sanity levels, default to false
	public boolean useWorldList = false; //flag to restrict insanity to the worlds in worldList, default to false
	public List<String> worldList; //list of worlds that will be affected by insanity
	//instance fields
	private JavaPlugin plugin; //plugin object
	private Player player; //player object
	/**
	 * The counters start at 1 and reset to 1, so an operation with rate 3 fires on runs 3, 6, 9
	 * and so on.
	 */
	private int sanityLossCount = 1; //used to keep a running total for the number of runs this player has spent in a location that causes insanity
	private int sanityGainCount = 1; //used to keep a running total for the number of runs this player has spent in a location that does not cause insanity
	private int healthLossCount = 1; //used to keep a running total for the number of runs this player has spend insane
	private int taskNumber; //BukkitId of the repeating task
	
	
	//constructor
	//@param plugin instance of main JavaPlugin, used to access configFile and add metadata
	//@param player instance of Player
	public InsanityMonitor(JavaPlugin plugin, Player player) { 
		//store plugin and player
		this.plugin = plugin;
		this.player = player;
		//read and cache configuration values
		this.enableHeightLevel = plugin.getConfig().getBoolean("EnableHeightLevel");
		this.enableLightLevel = plugin.getConfig().getBoolean("EnableLightLevel");
		this.enableSunlightLevel = plugin.getConfig().getBoolean("EnableSunlightLevel");
		this.heightLevelThreshold = plugin.getConfig().getInt("HeightLevelThreshold");
		this.lightLevelThreshold = plugin.getConfig().getInt("LightLevelThreshold");
		this.sunlightLevelThreshold = plugin.getConfig().getInt("SunlightLevelThreshold");
		this.maxSanity = plugin.getConfig().getInt("MaxSanity");
		this.sanityLossRate = plugin.getConfig().getInt("SanityLossRate");
		this.sanityGainRate = plugin.getConfig().getInt("SanityGainRate");
		this.healthLossRate = plugin.getConfig().getInt("HealthLossRate");
		this.healthLossAmount = plugin.getConfig().getInt("HealthLossAmount");
		this.vocalizationChance = plugin.getConfig().getInt("VocalizationChance");
		this.blindnessChance = plugin.getConfig().getInt("BlindnessChance");
		this.confusionChance = plugin.getConfig().getInt("ConfusionChance");
		this.hallucinationChance  = plugin.getConfig().getInt("HallucinationChance");
		this.messages = plugin.getConfig().getStringList("InsanityVocalizationMessages");
		this.chatSanity  = plugin.getConfig().getBoolean("ShowSanityInChat");
		this.barSanity = plugin.getConfig().getBoolean("ShowSanityInBar");
		this.actionBarSanity = plugin.getConfig().getBoolean("ShowSanityInActionBar");
		this.useWorldList = plugin.getConfig().getBoolean("UseWorldList");
		this.worldList = plugin.getConfig().getStringList("WorldList");
		this.debug = plugin.getConfig().getBoolean("Debug", false); 

		if(debug) {
			plugin.getLogger().info("insanityThreshold is: " + this.heightLevelThreshold);
			plugin.getLogger().info("maxSanity is: " + this.maxSanity);
			plugin.getLogger().info("sanityLossRate is: " + this.sanityLossRate);
			plugin.getLogger().info("sanityGainRate is: " + this.sanityGainRate);
			plugin.getLogger().info("healthLossRate is: " + this.healthLossRate);
			plugin.getLogger().info("healthLossAmount is: " + this.healthLossAmount);
			plugin.getLogger().info("VocalizationChance is: " + this.vocalizationChance);
			plugin.getLogger().info("Count of messages is: " + messages.size());

		}
		//initialize sanity level if necessary
		int currentSanity = getSanity();
		// -1 means no sanity metadata was found for this plugin, so the player starts at full
		// sanity. An existing value is kept as it is.
		if(currentSanity == -1) {
			currentSanity = maxSanity;
			setSanity(currentSanity);
		}

		if(debug) {
			plugin.getLogger().info("Monitoring insanity of: " + player.getDisplayName() + "(" + getSanity() + ")");}

		//register this class with bukkit to receive events defined in this class
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		//Create a Bukkit task to start a runnable for this instance / player combination.
		this.taskNumber = plugin.getServer().getScheduler().scheduleSyncRepeatingTask(plugin, this, 40L, 20L);




	}	
	//event listener
	//@param event The PlayerDeathEvent.	If the player whose death triggered this event is the player tied to this instance, 
	//then this sanity is restored to maxSanity level.
	@EventHandler
	public void onPlayerDeath(PlayerDeathEvent event) {
		// Every instance receives every death on the server, so only the one tied to the dying
		// player acts on it.
		if(player == event.getEntity()) {
			// Sanity 0 is the insane state, the only one that drains health.
			if(getSanity() == 0) {
				//set the death message
				event.setDeathMessage( player.getName() + " died while insane.");
			}
			setSanity(maxSanity); //restore the player's sanity bank to max
			if(debug) {plugin.getLogger().info("I died (" + player.getDisplayName() +")");} 
		}
		else {
			if(debug) {plugin.getLogger().info("someone else died (" + player.getDisplayName() +")");} 
		}
	}
	//event listener
	//@param event The PlayerQuitEvent.	If the player whose quit triggered this event is the player tied to this instance, 
	//then this object unregisters and cancels the players bukkit task so that it will be garbage collected.
	@EventHandler
	public void onQuit(PlayerQuitEvent event) {
		// Unregistering both handlers and cancelling the task leaves no server reference to this
		// instance. A rejoin creates a fresh monitor.
		if(player == event.getPlayer()) {
			//unregister this object from the PlayerQuitEvent
			PlayerQuitEvent.getHandlerList().unregister(this);	
			//unregister this object from the PlayerDeathEvent
			PlayerDeathEvent.getHandlerList().unregister(this);
			//cancel bukkit task and stop scheduled executions
			plugin.getServer().getScheduler().cancelTask(taskNumber);
			if(debug) {plugin.getLogger().info("I quit (" + player.getDisplayName() +")");}
		}
		else {
			if(debug) {plugin.getLogger().info("someone else quit (" + player.getDisplayName() +")");}
		}

	}
	/*Runnable.run() is where the player's insanity is actually monitored, decrements and increments are tracked and the insanity effects applied at the
	 * appropriate times.
	 */
	@Override
	public void run() {
		// World names match case-insensitively. An empty list with the flag on disables monitoring
		// everywhere.
		if(useWorldList == true) {
			boolean goodWorld = false; //flag for identifying a match
			for(String worldName: worldList) { //iterate over the possible world names
				if(player.getWorld().getName().equalsIgnoreCase(worldName)) { //and determine if any match the current world
					goodWorld = true; 
				}
			}
			if(goodWorld == false) {return;} //if there isn't a match, don't monitor insanity
		}
		//check for dead players
		if(player.isDead()) { return; }
		//check for creative players
        if (player.getGameMode() == GameMode.CREATIVE) return; 
          
		// At full sanity the status bar is hidden. It comes back at the next sanity change.
		if((getSanity() == this.maxSanity) && (barSanity == true)) {
			if(BarAPI.hasBar(player)) {
				BarAPI.removeBar(player);
			}
		}

		//determine the results of any decrements/increments/operations
		//Hint: check if this run should be an opportunity to update anything at all
		boolean sanityLossOPActive  = (this.sanityLossCount == this.sanityLossRate);
		if (sanityLossOPActive) {this.sanityLossCount = 1;} //reset if the op needs to occur
		else this.sanityLossCount++; //increment if the op is not occurring


		boolean sanityGainOPActive  = (this.sanityGainCount == this.sanityGainRate);
		if (sanityGainOPActive) {this.sanityGainCount = 1;} //reset if the op needs to occur
		else this.sanityGainCount++; //increment if the op is not occurring


		boolean healthOPActive  = (this.healthLossCount == this.healthLossRate);
		if (healthOPActive) {this.healthLossCount = 1;} //reset if the op needs to occur
		else this.healthLossCount++; //increment if the op is not occurring


		//grab location and light levels
		Location loc = player.getLocation();
		// Light is sampled at the block above the player's feet, the head position.
		Block block = loc.getBlock().getRelative(0, 1, 0); //creates a block that is one block above the player for light calculation
		int sunlightLevel = block.getLightFromSky(); //Checks lightLevel from sky
		int lightLevel = block.getLightLevel(); //Checks total light level	
		//check constraint
		//perform operations if necessary
		if(((loc.getY() < heightLevelThreshold) && enableHeightLevel)||((lightLevel < lightLevelThreshold) && enableLightLevel)||((sunlightLevel < sunlightLevelThreshold) && enableSunlightLevel)){//lose sanity
			// Sanity never goes below 0.
			if(sanityLossOPActive && (getSanity() > 0)) {
				setSanity(getSanity() - 1);
				//display sanity level in chat if opt in
				if(chatSanity){player.sendMessage(sanityIndicator(getSanity(), maxSanity));}

				//display sanity level with a status bar if opt in
				if (barSanity) {
					if(BarAPI.hasBar(player)) {	
						// The bar shows a percentage, e.g. sanity 7 of max 10 gives 70.0.
						BarAPI.setHealth(player, (((float) getSanity()/this.maxSanity) * 100));
					}
					else {
						BarAPI.setMessage(player, ChatColor.GREEN + "Sanity", (((float) getSanity()/this.maxSanity)* 100));
					}
				}
				if(actionBarSanity) {
					ActionBarAPI.sendActionBar(player, ChatColor.GREEN + "Sanity: " + getSanity(), 200);
				}
			}
			//are they insane?
			if((getSanity() == 0) && healthOPActive){
				//	decrement health up to their remaining health (never more than what they have left)
				if(player.getHealth() > 0) {
					// Math.min keeps health from going negative, e.g. health 1 with amount 2 drops
					// to 0, not -1.
					player.setHealth(player.getHealth() - Math.min(this.healthLossAmount, player.getHealth()));
					//display health as a status bar if opt in
					if(barSanity) {
						BarAPI.setMessage(player, ChatColor.DARK_RED + "Insane", ((float)player.getHealth()/(float) player.getMaxHealth()) * 100);
					}
					if(actionBarSanity) {
						ActionBarAPI.sendActionBar(player, ChatColor.GREEN + "Sanity: " + getSanity(), 200);
					}
					// random hallucination
					if(hallucinationChance > Math.random() * 10) { //hallucination
						if(debug) {plugin.getLogger().info("Creating Hallucination");}

						Location locUp = loc.clone().add(0, 1, 0);
						//limit tries
						for(int i = 0; i < 16; i++) {
							// The cast yields 0 to 15.
							int chance = (int)(Math.random() * 16);
							if(debug) {plugin.getLogger().info("location case: " + chance);}
							switch(chance) {
							case 0: loc = loc.add(1,1,1); break;                                                                        
							case 1: loc = loc.add(2,0,0); break;                                                                           
							case 2: loc = loc.add(2,2,0); break;                                                                      
							case 3: loc = loc.add(2,0,2); break;                                                               
							case 4: loc = loc.add(2,2,2); break;                                                                     
							case 5: loc = loc.add(-2,0,0); break;                                                               
							case 6: loc = loc.add(-2,2,0); break;                                                                         
							case 7: loc = loc.add(-2,0,2); break;                                                                      
							case 8: loc = loc.add(-2,2,2); break;                                                                         
							case 9: loc = loc.add(2,-2,0); break;                                                                      
							case 10: loc = loc.add(2,0,-2); break;                                                           
							case 11: loc = loc.add(2,-2,-2); break;                                                                
							case 12: loc = loc.add(-2,-2,0); break;                                                             
							case 13: loc = loc.add(-2,0,-2); break;                                                                     
							case 14: loc = loc.add(-2,-2,-2); break;                                                                  
							case 15: loc = loc.add(2,-2,2); break;                                                                      
							case 16: loc = loc.add(2,2,-2); break;                                                                   
							}
							//the block above the candidate location must be free as well
							locUp = loc.clone().add(0,1,0);
							// A zombie is two blocks tall, so both the candidate block and the one
							// above it must be air.
							if((loc.getBlock().getType() == Material.AIR) && (locUp.getBlock().getType() == Material.AIR)) {
								player.getWorld().spawnEntity(loc, EntityType.ZOMBIE);
								if(debug) {plugin.getLogger().info("zombie spawned");}
								break;
							}
							else {
								if(debug) {plugin.getLogger().info("bad location");}
								// Location.add changes loc itself, so the next attempt must start
								// again from the player's current position.
								loc = player.getLocation();
							}
						}
					}
					//Confusion Effect - lasts 2x health loss interval and runs statistically the same way - in this case each loss interval = 1 second
					if(confusionChance > Math.random() * 10) { // random confusion
						// The duration is in ticks. HealthLossRate 5 gives 5*2*20 = 200 ticks, 10
						// seconds. Amplifier 1 is level II.
						player.addPotionEffect(new PotionEffect(PotionEffectType.CONFUSION, healthLossRate*2*20, 1));
					}
					//Blindness Effect - lasts 4x health loss interval and runs statistically the same way - in this case each loss interval = 1 second
					if(blindnessChance > Math.random() * 10) { // random blindness
						// HealthLossRate 5 gives 5*4*20 = 400 ticks, 20 seconds of blindness.
						player.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, healthLossRate*4*20, 1));
					}
					//random vocalization
					if(vocalizationChance > Math.random() * 10 && !messages.isEmpty()) { //vocalization
						// The index is in 0 to size-1. The isEmpty check above keeps get() from
						// being called on an empty list.
						player.sendMessage(ChatColor.RED + messages.get((int)(Math.random() * messages.size())));

					}
				}
			}
		}
		else { //gain sanity
			// Sanity never rises above maxSanity.
			if(sanityGainOPActive && (getSanity() < maxSanity)) {
				setSanity(getSanity() + 1);
				//display sanity level in chat if opt in
				if(chatSanity){player.sendMessage(sanityIndicator(getSanity(), maxSanity));}
				//display sanity level with a status bar if opt in

				if (barSanity) {
					BarAPI.setMessage(player, ChatColor.GREEN + "Sanity", (((float) getSanity()/this.maxSanity)* 100));
				}
				if(actionBarSanity) {
					ActionBarAPI.sendActionBar(player, ChatColor.GREEN + "Sanity: " + getSanity(), 200);
				}
			}
		}
	}
	//helper methods

	//@returns the player's sanity level or -1 if the player has no record of a sanity level attribute
	private int getSanity() {
		List<MetadataValue> values = player.getMetadata("MinersInsanity.sanity");
		for(MetadataValue value: values) {
			//check to see what plugin owns the attribute
			if (value.getOwningPlugin().getDescription().getName().equals(this.plugin.getDescription().getName())){
				return value.asInt();
			}
		}
		return -1;
	}
	//@param sanity level
	//sets the player's sanity level

	private void setSanity(int sanity) {
		player.setMetadata("MinersInsanity.sanity",new FixedMetadataValue(this.plugin,sanity));
	}

	//@param current sanity level
	//@param max (not necessarily the max attained sanity level by player, just the max "high sanity mark")
	//@returns  a string representing the current sanity level in color coded fashion
	private String sanityIndicator(int current, int max) {
		String retstring = ""; //return string
		ChatColor color; //operating color
		//determine operating color
		if (current > ((max/3) * 2)) color = ChatColor.GREEN;
		else if (current > (max/3)) color = ChatColor.YELLOW;
		else color = ChatColor.RED;
		//build string, first pass
		retstring += color + "Sanity: [" + ChatColor.GREEN;
		// i is shared by both loops so the red marks continue where the green ones stop. The total
		// is always max marks, e.g. 7 green and 3 red.
		int i;
		for (i = 0; i < current; i++) retstring += "|";
		retstring += ChatColor.RED;
		for (; i < max; i++) retstring += "|";
		retstring += color + "]"; //return the string
		return retstring;
	}

}
