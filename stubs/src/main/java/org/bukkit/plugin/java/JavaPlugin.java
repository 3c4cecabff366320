/* Stand-in for the Bukkit server API, written for this project: only what the plug-ins call. */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin
{
	private Server server;
	private PluginDescriptionFile description;
	private File dataFolder;
	private URLClassLoader loader;
	private Logger logger;
	private FileConfiguration config;
	private final Map<String, PluginCommand> commands = new HashMap<>();

	/**
	 * Reads the plugin.yml of a plug-in jar or classes folder and creates its main class in a class
	 * loader of its own; the data folder is plugins/NAME/ under the server's directory.
	 */
	public static JavaPlugin load(Server server, File file, File pluginsFolder) throws Exception
	{
		URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, JavaPlugin.class.getClassLoader());
		URL yml = loader.findResource("plugin.yml");
		if (yml == null)
		{
			throw new IllegalArgumentException(file + " holds no plugin.yml");
		}
		PluginDescriptionFile description;
		try (InputStream in = yml.openStream())
		{
			description = new PluginDescriptionFile(in);
		}
		JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
		plugin.server = server;
		plugin.description = description;
		plugin.dataFolder = new File(pluginsFolder, description.getName());
		plugin.loader = loader;
		plugin.logger = new Logger(description.getName(), null)
		{
			@Override
			public void log(LogRecord record)
			{
				server.print("[" + record.getLevel() + "] [" + getName() + "] " + record.getMessage());
			}
		};
		description.getCommands().forEach((name, entry) -> plugin.commands.put(name.toLowerCase(), new PluginCommand(name, (String) entry.get("usage"))));
		return plugin;
	}

	public void onEnable()
	{
	}

	public void onDisable()
	{
	}

	public Server getServer()
	{
		return server;
	}

	@Override
	public PluginDescriptionFile getDescription()
	{
		return description;
	}

	public String getName()
	{
		return description.getName();
	}

	public Logger getLogger()
	{
		return logger;
	}

	/** The command that plugin.yml declares under this name, or null. */
	public PluginCommand getCommand(String name)
	{
		return commands.get(name.toLowerCase());
	}

	private InputStream openResource(String name) throws IOException
	{
		URL url = loader.findResource(name);
		return url == null ? null : url.openStream();
	}

	/** Copies the jar's config.yml to the data folder unless a config.yml is there already. */
	public void saveDefaultConfig()
	{
		File file = new File(dataFolder, "config.yml");
		if (file.exists())
		{
			return;
		}
		try (InputStream in = openResource("config.yml"))
		{
			if (in == null)
			{
				throw new IllegalArgumentException("The embedded resource 'config.yml' cannot be found in " + getName());
			}
			dataFolder.mkdirs();
			Files.copy(in, file.toPath());
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	/** Loaded once: the data folder's config.yml over the jar's own config.yml. */
	public FileConfiguration getConfig()
	{
		if (config == null)
		{
			File file = new File(dataFolder, "config.yml");
			try (InputStream defaults = openResource("config.yml"); InputStream in = file.exists() ? new FileInputStream(file) : null)
			{
				config = new FileConfiguration(in, new FileConfiguration(defaults, null));
			}
			catch (IOException e)
			{
				throw new UncheckedIOException(e);
			}
		}
		return config;
	}
}
