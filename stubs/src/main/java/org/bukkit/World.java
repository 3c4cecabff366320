/* Stand-in for the Bukkit server API, written for this project: only what the plug-ins call. */
package org.bukkit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;

/** Blocks are AIR unless set; one sky light and one block light level hold for the whole world. */
public class World
{
	private final Server server;
	private final String name;
	private final Map<List<Integer>, Block> blocks = new HashMap<>();
	private int skyLight = 15;
	private int blockLight = 0;

	public World(Server server, String name)
	{
		this.server = server;
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public Block getBlockAt(int x, int y, int z)
	{
		return blocks.computeIfAbsent(List.of(x, y, z), key -> new Block(this, x, y, z));
	}

	public int getSkyLight()
	{
		return skyLight;
	}

	public int getBlockLight()
	{
		return blockLight;
	}

	public void setLight(int sky, int block)
	{
		if (sky < 0 || sky > 15 || block < 0 || block > 15)
		{
			throw new IllegalArgumentException("Light levels go from 0 to 15");
		}
		skyLight = sky;
		blockLight = block;
	}

	public void spawnEntity(Location location, EntityType type)
	{
		server.print(type + " spawned at " + location);
	}
}
