/* Stand-in for the Bukkit server API, written for this project: only what the plug-ins call. */
package org.bukkit;

import org.bukkit.block.Block;

public class Location
{
	private final World world;
	private double x, y, z;

	public Location(World world, double x, double y, double z)
	{
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public World getWorld()
	{
		return world;
	}

	public double getY()
	{
		return y;
	}

	public Block getBlock()
	{
		return world.getBlockAt((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
	}

	/** Moves this location itself and returns it, as the real one does. */
	public Location add(double x, double y, double z)
	{
		this.x += x;
		this.y += y;
		this.z += z;
		return this;
	}

	@Override
	public Location clone()
	{
		return new Location(world, x, y, z);
	}

	@Override
	public String toString()
	{
		return world.getName() + " " + x + " " + y + " " + z;
	}
}
