/* Stand-in for the BarAPI server plug-in, written for this project: keeps each player's boss bar and shows every change. */
package me.confuser.barapi;

import java.util.Map;
import java.util.WeakHashMap;

import org.bukkit.entity.Player;

public class BarAPI
{
	private static final Map<Player, String> bars = new WeakHashMap<>();

	public static boolean hasBar(Player player)
	{
		return bars.containsKey(player);
	}

	public static void removeBar(Player player)
	{
		bars.remove(player);
		player.show("boss bar removed");
	}

	public static void setMessage(Player player, String message, float percent)
	{
		bars.put(player, message);
		player.show("boss bar: " + message + " " + percent + "%");
	}

	public static void setHealth(Player player, float percent)
	{
		setMessage(player, bars.get(player), percent);
	}
}
