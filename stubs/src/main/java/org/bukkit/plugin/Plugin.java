/* Stand-in for the Bukkit server API, written for this project: only what the plug-ins call. */
package org.bukkit.plugin;

public interface Plugin
{
	PluginDescriptionFile getDescription();
}
