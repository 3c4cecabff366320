/*
 * Stand-in for the Bukkit server API, written for this project: a plain server that loads plug-in
 * jars, keeps players and worlds, passes time only when told and reads console commands.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileDescriptor;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server
{
	private final File directory;
	private final PrintStream out;
	private final ConsoleCommandSender console = new ConsoleCommandSender(this);
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler(this);
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final Map<String, World> worlds = new HashMap<>();
	/** Everyone who ever joined, kept with their metadata and place, and those online now. */
	private final Map<String, Player> known = new HashMap<>();
	private final Map<String, Player> online = new HashMap<>();

	/** The server's files (plugins/NAME/) live under directory; all it prints goes to out. */
	public Server(File directory, PrintStream out)
	{
		this.directory = directory;
		this.out = out;
	}

	public ConsoleCommandSender getConsoleSender()
	{
		return console;
	}

	public PluginManager getPluginManager()
	{
		return pluginManager;
	}

	public BukkitScheduler getScheduler()
	{
		return scheduler;
	}

	public void print(String line)
	{
		out.println(line);
	}

	public void report(Throwable error)
	{
		error.printStackTrace(out);
	}

	public JavaPlugin load(File file) throws Exception
	{
		JavaPlugin plugin = JavaPlugin.load(this, file, new File(directory, "plugins"));
		plugins.add(plugin);
		plugin.getLogger().info("Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
		plugin.onEnable();
		return plugin;
	}

	public void stop()
	{
		for (JavaPlugin plugin : plugins)
		{
			plugin.getLogger().info("Disabling " + plugin.getName());
			plugin.onDisable();
			HandlerList.unregisterAll(plugin);
		}
		plugins.clear();
	}

	/** True for a permission that a loaded plugin.yml declares with default: true. */
	public boolean isDefaultPermission(String permission)
	{
		for (JavaPlugin plugin : plugins)
		{
			Map<String, Object> entry = plugin.getDescription().getPermissions().get(permission);
			if (entry != null && "true".equals(String.valueOf(entry.get("default"))))
			{
				return true;
			}
		}
		return false;
	}

	/** A world is made on first use of its name. */
	public World getWorld(String name)
	{
		// An unknown name makes a new world here, unlike Bukkit, where getWorld gives null for a
		// world that is not loaded.
		return worlds.computeIfAbsent(name, key -> new World(this, key));
	}

	public Location getSpawn()
	{
		return new Location(getWorld("world"), 0, 64, 0);
	}

	public Player getPlayer(String name)
	{
		Player player = online.get(name);
		if (player == null)
		{
			// A name that is not online throws here, unlike Bukkit, where getPlayer gives null
			// when no online player matches.
			throw new IllegalArgumentException(name + " is not online");
		}
		return player;
	}

	public Player join(String name)
	{
		Player player = known.computeIfAbsent(name, key -> new Player(this, key, getSpawn()));
		if (online.putIfAbsent(name, player) != null)
		{
			throw new IllegalArgumentException(name + " is online already");
		}
		print(name + " joined the game");
		pluginManager.callEvent(new PlayerJoinEvent(player));
		return player;
	}

	public void quit(String name)
	{
		Player player = getPlayer(name);
		pluginManager.callEvent(new PlayerQuitEvent(player));
		online.remove(name);
		print(name + " left the game");
	}

	public void passTime(int seconds)
	{
		scheduler.runTicks(seconds * 20L);
	}

	/** A player or the console types a command line such as "/insanity info". */
	public void dispatch(CommandSender sender, String line)
	{
		String[] words = line.trim().substring(1).split("\\s+");
		for (JavaPlugin plugin : plugins)
		{
			PluginCommand command = plugin.getCommand(words[0]);
			if (command != null)
			{
				command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
				return;
			}
		}
		sender.sendMessage("Unknown command. Type \"/help\" for help.");
	}

	/** Runs one console line; false for stop. An error is printed and the console goes on. */
	public boolean command(String line)
	{
		String[] w = line.trim().split("\\s+");
		try
		{
			switch (w[0])
			{
				case "stop": return false;
				case "": break;
				case "join": join(w[1]); break;
				case "quit": quit(w[1]); break;
				case "tp":
					Player player = getPlayer(w[1]);
					World world = w.length > 5 ? getWorld(w[5]) : player.getWorld();
					player.teleport(new Location(world, Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4])));
					break;
				case "gamemode": getPlayer(w[1]).setGameMode(GameMode.valueOf(w[2].toUpperCase())); break;
				case "kill": getPlayer(w[1]).setHealth(0); break;
				case "respawn": getPlayer(w[1]).respawn(); break;
				case "light": getWorld(w[1]).setLight(Integer.parseInt(w[2]), Integer.parseInt(w[3])); break;
				case "setblock":
					getWorld(w[1]).getBlockAt(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4])).setType(Material.valueOf(w[5].toUpperCase()));
					break;
				case "wait": passTime(Integer.parseInt(w[1])); break;
				default:
					if (w[0].startsWith("/"))
					{
						dispatch(getConsoleSender(), line);
						break;
					}
					if (w.length > 1 && w[1].startsWith("/"))
					{
						dispatch(getPlayer(w[0]), line.trim().substring(w[0].length()));
						break;
					}
					print("Commands: join NAME, quit NAME, tp NAME X Y Z [WORLD], gamemode NAME survival|creative, kill NAME, respawn NAME, "
						+ "light WORLD SKY BLOCK, setblock WORLD X Y Z MATERIAL, wait SECONDS, NAME /COMMAND ARGS..., /COMMAND ARGS..., stop");
			}
		}
		catch (Exception e)
		{
			report(e);
		}
		return true;
	}

	/** java -jar bukkit-stand-in.jar PLUGIN.jar...: loads the plug-ins, then reads the console until stop. */
	public static void main(String[] args) throws Exception
	{
		Server server = new Server(new File("."), new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
		for (String arg : args)
		{
			server.load(new File(arg));
		}
		server.print("Done; type a command, or stop");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null && server.command(line); line = in.readLine())
		{
		}
		server.stop();
	}
}
