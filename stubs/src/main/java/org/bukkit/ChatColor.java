/* Stand-in for the Bukkit server API, written for this project: only what the plug-ins call. */
package org.bukkit;

public enum ChatColor
{
	BLUE('9'), GREEN('a'), YELLOW('e'), RED('c'), DARK_RED('4'), WHITE('f');

	private final char code;

	ChatColor(char code)
	{
		this.code = code;
	}

	@Override
	public String toString()
	{
		return "\u00a7" + code;
	}
}
