//Stand-in for the Bukkit API: maps dotted paths onto nested sections; SnakeYAML reads and writes the file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration
{
	private Map<String, Object> root = new LinkedHashMap<>();
	
	public static YamlConfiguration loadConfiguration(File file)
	{
		YamlConfiguration configuration = new YamlConfiguration();
		try
		{
			configuration.load(file);
		}
		catch(IOException e)
		{
			//a missing file gives an empty configuration
		}
		return configuration;
	}
	public void load(File file) throws IOException
	{
		try(Reader reader = new FileReader(file))
		{
			// Malformed YAML throws SnakeYAML's runtime exception out of both load and
			// loadConfiguration here, whereas in Bukkit loadConfiguration logs it and returns an
			// empty configuration.
			Object data = new Yaml().load(reader);
			root = data instanceof Map ? section((Map<?, ?>) data) : new LinkedHashMap<>();
		}
	}
	//YAML reads a key such as 1 as a number; paths name keys as text
	private static Map<String, Object> section(Map<?, ?> data)
	{
		Map<String, Object> section = new LinkedHashMap<>();
		data.forEach((key, value) -> section.put(String.valueOf(key), value instanceof Map ? section((Map<?, ?>) value) : value));
		return section;
	}
	public void save(File file) throws IOException
	{
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		// Unlike Bukkit, which creates missing parent folders before saving, this writer fails
		// when the folder is absent.
		try(Writer writer = new FileWriter(file))
		{
			new Yaml(options).dump(root, writer);
		}
	}
	@SuppressWarnings("unchecked")
	public void set(String path, Object value)
	{
		String[] keys = path.split("\\.");
		Map<String, Object> section = root;
		for(int i = 0; i < keys.length - 1; i++)
		{
			Object child = section.get(keys[i]);
			if(!(child instanceof Map))
			{
				if(value == null)
				{
					return;
				}
				child = new LinkedHashMap<String, Object>();
				section.put(keys[i], child);
			}
			section = (Map<String, Object>) child;
		}
		if(value == null)
		{
			section.remove(keys[keys.length - 1]);
		}
		else
		{
			section.put(keys[keys.length - 1], value);
		}
	}
	private Object get(String path)
	{
		Object value = root;
		for(String key : path.split("\\."))
		{
			value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
		}
		return value;
	}
	public int getInt(String path)
	{
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}
	public String getString(String path)
	{
		Object value = get(path);
		return value == null ? null : value.toString();
	}
	public Options options()
	{
		return new Options();
	}
	public class Options
	{
		//a stand-in configuration holds no defaults, so there are none to copy
		public Options copyDefaults(boolean value)
		{
			return this;
		}
	}
}
