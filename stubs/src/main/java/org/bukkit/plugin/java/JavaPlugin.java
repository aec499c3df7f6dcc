//Stand-in for the Bukkit API: what a plug-in gets from the server that loads it.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;

public abstract class JavaPlugin
{
	private Server server;
	private File dataFolder;
	private Logger logger;
	private YamlConfiguration config;
	
	//Called by the server before onEnable
	public void init(Server server, String name, File dataFolder)
	{
		this.server = server;
		this.dataFolder = dataFolder;
		this.logger = Logger.getLogger(name);
	}
	public File getDataFolder()
	{
		return dataFolder;
	}
	public Logger getLogger()
	{
		return logger;
	}
	public Server getServer()
	{
		return server;
	}
	public YamlConfiguration getConfig()
	{
		if(config == null)
		{
			// Bukkit also sets the config.yml bundled in the jar as defaults; this stub loads only
			// the data-folder file.
			config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
		}
		return config;
	}
	public void onEnable()
	{
	}
	public void onDisable()
	{
	}
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args)
	{
		return false;
	}
}
