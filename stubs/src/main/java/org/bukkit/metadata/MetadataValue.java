/* Stand-in for the Bukkit server API, written for this project: only what the plug-ins call. */
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public interface MetadataValue
{
	Plugin getOwningPlugin();

	int asInt();
}
