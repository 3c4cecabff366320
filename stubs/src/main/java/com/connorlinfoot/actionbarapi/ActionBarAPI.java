/* Stand-in for the ActionBarAPI server plug-in, written for this project: shows the action bar line. */
package com.connorlinfoot.actionbarapi;

import org.bukkit.entity.Player;

public class ActionBarAPI
{
	public static void sendActionBar(Player player, String message, int duration)
	{
		player.show("action bar for " + duration + " ticks: " + message);
	}
}
