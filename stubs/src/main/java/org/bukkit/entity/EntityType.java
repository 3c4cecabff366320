/* Stand-in for the Bukkit server API, written for this project: only what the plug-ins call. */
package org.bukkit.entity;

public enum EntityType
{
	ZOMBIE
}
