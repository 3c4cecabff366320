/* Stand-in for the Bukkit server API, written for this project: only what the plug-ins call. */
package org.bukkit.event.entity;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Unlike Bukkit's, this extends Event directly and holds only the player and a settable death
 * message, with no drops.
 */
public class PlayerDeathEvent extends Event
{
	private static final HandlerList handlers = new HandlerList();
	private final Player player;
	private String deathMessage;

	public PlayerDeathEvent(Player player, String deathMessage)
	{
		this.player = player;
		this.deathMessage = deathMessage;
	}

	public Player getEntity()
	{
		return player;
	}

	public String getDeathMessage()
	{
		return deathMessage;
	}

	public void setDeathMessage(String deathMessage)
	{
		this.deathMessage = deathMessage;
	}

	@Override
	public HandlerList getHandlers()
	{
		return handlers;
	}

	public static HandlerList getHandlerList()
	{
		return handlers;
	}
}
