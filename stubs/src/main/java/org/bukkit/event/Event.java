/* Stand-in for the Bukkit server API, written for this project: only what the plug-ins call. */
package org.bukkit.event;

public abstract class Event
{
	public abstract HandlerList getHandlers();
}
