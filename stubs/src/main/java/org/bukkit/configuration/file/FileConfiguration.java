/* Stand-in for the Bukkit server API, written for this project: only what the plug-ins call. */
package org.bukkit.configuration.file;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * The top-level keys of one YAML file. A key the file does not set is read from the defaults
 * (the plug-in jar's own config.yml); isSet sees the file alone, and set changes only what is
 * loaded, never the file.
 */
public class FileConfiguration
{
	private final Map<String, Object> values = new HashMap<>();
	private final FileConfiguration defaults;

	public FileConfiguration(InputStream in, FileConfiguration defaults)
	{
		Map<String, Object> yaml = in == null ? null : new Yaml().load(in);
		if (yaml != null)
		{
			values.putAll(yaml);
		}
		this.defaults = defaults;
	}

	private Object get(String path)
	{
		Object value = values.get(path);
		return value == null && defaults != null ? defaults.get(path) : value;
	}

	public boolean isSet(String path)
	{
		return values.get(path) != null;
	}

	public void set(String path, Object value)
	{
		values.put(path, value);
	}

	public int getInt(String path)
	{
		return get(path) instanceof Number number ? number.intValue() : 0;
	}

	public boolean getBoolean(String path)
	{
		return getBoolean(path, false);
	}

	public boolean getBoolean(String path, boolean def)
	{
		return get(path) instanceof Boolean value ? value : def;
	}

	public List<String> getStringList(String path)
	{
		List<String> list = new ArrayList<>();
		if (get(path) instanceof List<?> items)
		{
			items.forEach(item -> list.add(String.valueOf(item)));
		}
		return list;
	}
}
