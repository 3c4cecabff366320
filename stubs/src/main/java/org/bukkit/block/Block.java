/* Stand-in for the Bukkit server API, written for this project: only what the plug-ins call. */
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;

public class Block
{
	private final World world;
	private final int x, y, z;
	private Material type = Material.AIR;

	public Block(World world, int x, int y, int z)
	{
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Block getRelative(int dx, int dy, int dz)
	{
		return world.getBlockAt(x + dx, y + dy, z + dz);
	}

	public int getLightFromSky()
	{
		return world.getSkyLight();
	}

	public int getLightLevel()
	{
		return Math.max(world.getSkyLight(), world.getBlockLight());
	}

	public Material getType()
	{
		return type;
	}

	public void setType(Material type)
	{
		this.type = type;
	}
}
