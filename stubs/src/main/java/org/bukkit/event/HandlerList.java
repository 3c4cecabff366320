/* Stand-in for the Bukkit server API, written for this project: only what the plug-ins call. */
package org.bukkit.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/** The handlers of one event type, called in the order they were registered. */
public class HandlerList
{
	private static final List<HandlerList> ALL = new ArrayList<>();

	private record Handler(Listener listener, Method method, JavaPlugin plugin) {}

	private final List<Handler> handlers = new ArrayList<>();

	public HandlerList()
	{
		ALL.add(this);
	}

	public void register(Listener listener, Method method, JavaPlugin plugin)
	{
		handlers.add(new Handler(listener, method, plugin));
	}

	public void unregister(Listener listener)
	{
		handlers.removeIf(handler -> handler.listener() == listener);
	}

	/** A disabled plug-in keeps no handlers, as on the real server. */
	public static void unregisterAll(JavaPlugin plugin)
	{
		for (HandlerList list : ALL)
		{
			list.handlers.removeIf(handler -> handler.plugin() == plugin);
		}
	}

	/** Every handler gets the event; one that throws is reported and the others still run. */
	public void call(Event event)
	{
		for (Handler handler : new ArrayList<>(handlers))
		{
			try
			{
				handler.method().invoke(handler.listener(), event);
			}
			catch (InvocationTargetException e)
			{
				handler.plugin().getServer().report(e.getCause());
			}
			catch (IllegalAccessException e)
			{
				throw new IllegalStateException(e);
			}
		}
	}
}
