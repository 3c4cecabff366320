/* Stand-in for the Bukkit server API, written for this project: only what the plug-ins call. */
package org.bukkit.plugin;

import java.lang.reflect.Method;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager
{
	/** Adds each @EventHandler method to the HandlerList of the event it takes. */
	public void registerEvents(Listener listener, JavaPlugin plugin)
	{
		for (Method method : listener.getClass().getMethods())
		{
			if (method.isAnnotationPresent(EventHandler.class))
			{
				try
				{
					HandlerList handlers = (HandlerList) method.getParameterTypes()[0].getMethod("getHandlerList").invoke(null);
					handlers.register(listener, method, plugin);
				}
				catch (ReflectiveOperationException e)
				{
					throw new IllegalArgumentException("Not an event handler: " + method, e);
				}
			}
		}
	}

	public void callEvent(Event event)
	{
		event.getHandlers().call(event);
	}
}
