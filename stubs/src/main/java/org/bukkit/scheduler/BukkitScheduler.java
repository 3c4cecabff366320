/* Stand-in for the Bukkit server API, written for this project: only what the plug-ins call. */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

/** Ticks, 20 to a second; time moves only when the server is told to pass it. */
public class BukkitScheduler
{
	private static class Task
	{
		final Runnable runnable;
		final long period;
		long next;

		Task(Runnable runnable, long next, long period)
		{
			this.runnable = runnable;
			this.next = next;
			this.period = period;
		}
	}

	private final Server server;
	private final Map<Integer, Task> tasks = new TreeMap<>();
	private int nextId = 1;
	private long tick;

	public BukkitScheduler(Server server)
	{
		this.server = server;
	}

	/** First run delay ticks from now, then every period ticks; returns the id for cancelTask. */
	public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period)
	{
		tasks.put(nextId, new Task(task, tick + Math.max(1, delay), Math.max(1, period)));
		return nextId++;
	}

	public void cancelTask(int id)
	{
		tasks.remove(id);
	}

	/** Runs the due tasks of each tick in the order they were scheduled; one that throws is reported. */
	public void runTicks(long ticks)
	{
		for (long end = tick + ticks; tick < end;)
		{
			tick++;
			for (Map.Entry<Integer, Task> entry : new ArrayList<>(tasks.entrySet()))
			{
				Task task = entry.getValue();
				if (task.next == tick && tasks.containsKey(entry.getKey()))
				{
					task.next += task.period;
					try
					{
						task.runnable.run();
					}
					catch (RuntimeException e)
					{
						server.report(e);
					}
				}
			}
		}
	}
}
