/* Stand-in for the Bukkit server API, written for this project: only what the plug-ins call. */
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.potion.PotionEffect;

/** A player; what the player would see is kept in order and printed on the console. */
public class Player implements CommandSender
{
	private final Server server;
	private final String name;
	private final Map<String, List<MetadataValue>> metadata = new HashMap<>();
	private final List<String> seen = new ArrayList<>();
	private Location location;
	private GameMode gameMode = GameMode.SURVIVAL;
	private double health = 20;
	private boolean dead;

	public Player(Server server, String name, Location location)
	{
		this.server = server;
		this.name = name;
		this.location = location;
	}

	@Override
	public String getName()
	{
		return name;
	}

	public String getDisplayName()
	{
		return name;
	}

	public World getWorld()
	{
		return location.getWorld();
	}

	/** A copy, as on the real server. */
	public Location getLocation()
	{
		return location.clone();
	}

	public void teleport(Location location)
	{
		this.location = location.clone();
	}

	public boolean isDead()
	{
		return dead;
	}

	public GameMode getGameMode()
	{
		return gameMode;
	}

	public void setGameMode(GameMode gameMode)
	{
		this.gameMode = gameMode;
	}

	public double getHealth()
	{
		return health;
	}

	public double getMaxHealth()
	{
		return 20;
	}

	/** Health 0 kills the player: PlayerDeathEvent, then its final message on the console. */
	public void setHealth(double health)
	{
		if (health < 0 || health > getMaxHealth())
		{
			throw new IllegalArgumentException("Health must be between 0 and " + getMaxHealth() + ", but was " + health);
		}
		this.health = health;
		show("health " + health + " of " + getMaxHealth());
		if (health == 0 && !dead)
		{
			dead = true;
			PlayerDeathEvent event = new PlayerDeathEvent(this, name + " died");
			server.getPluginManager().callEvent(event);
			server.print(event.getDeathMessage());
		}
	}

	public void respawn()
	{
		dead = false;
		health = getMaxHealth();
		location = server.getSpawn();
		show("respawned at " + location);
	}

	@Override
	public void sendMessage(String message)
	{
		show(message);
	}

	public void addPotionEffect(PotionEffect effect)
	{
		show("effect " + effect);
	}

	@Override
	public boolean hasPermission(String permission)
	{
		return server.isDefaultPermission(permission);
	}

	public List<MetadataValue> getMetadata(String key)
	{
		return new ArrayList<>(metadata.getOrDefault(key, List.of()));
	}

	/** A new value from the same plug-in replaces its old one. */
	public void setMetadata(String key, MetadataValue value)
	{
		List<MetadataValue> values = metadata.computeIfAbsent(key, k -> new ArrayList<>());
		values.removeIf(old -> old.getOwningPlugin() == value.getOwningPlugin());
		values.add(value);
	}

	public void show(String line)
	{
		seen.add(line);
		server.print("[to " + name + "] " + line);
	}

	/** Everything shown to this player so far, oldest first. */
	public List<String> getSeen()
	{
		return seen;
	}
}
