/* Stand-in for the Bukkit server API, written for this project: only what the plug-ins call. */
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public class FixedMetadataValue implements MetadataValue
{
	private final Plugin owningPlugin;
	private final Object value;

	public FixedMetadataValue(Plugin owningPlugin, Object value)
	{
		this.owningPlugin = owningPlugin;
		this.value = value;
	}

	@Override
	public Plugin getOwningPlugin()
	{
		return owningPlugin;
	}

	@Override
	public int asInt()
	{
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}
}
