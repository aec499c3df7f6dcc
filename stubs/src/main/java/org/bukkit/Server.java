//Stand-in for a Minecraft server: loads one plug-in jar by its plugin.yml, enables it, passes one player's typed lines to it, and disables it at the end of input.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server
{
	private final PluginManager pluginManager = new PluginManager();
	private final File folder;
	private Map<String, Object> description;
	private JavaPlugin plugin;
	
	public Server(File folder)
	{
		this.folder = folder;
	}
	public PluginManager getPluginManager()
	{
		return pluginManager;
	}
	public void enable(File jar) throws Exception
	{
		URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader());
		try(InputStream in = loader.findResource("plugin.yml").openStream())
		{
			description = new Yaml().load(in);
		}
		String name = (String) description.get("name");
		plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
		plugin.init(this, name, new File(folder, "plugins/" + name));
		plugin.onEnable();
	}
	public void type(Player player, String line)
	{
		if(!line.startsWith("/"))
		{
			player.sendMessage("<" + player.getName() + "> " + line);
			return;
		}
		String[] words = line.substring(1).trim().split(" +");
		// Only the command's own name from plugin.yml is looked up, and no permission declared
		// there is checked before onCommand, unlike Bukkit, which also matches aliases and refuses
		// senders lacking a command's permission.
		Map<?, ?> command = (Map<?, ?>) ((Map<?, ?>) description.get("commands")).get(words[0].toLowerCase());
		if(command == null)
		{
			player.sendMessage("Unknown command. Type \"/help\" for help.");
		}
		else if(!plugin.onCommand(player, new Command(words[0].toLowerCase()), words[0], Arrays.copyOfRange(words, 1, words.length)))
		{
			player.sendMessage(((String) command.get("usage")).replace("<command>", words[0]));
		}
	}
	public void disable()
	{
		plugin.onDisable();
	}
	//Arguments: the plug-in jar, the player's name, and "op" for an operator
	public static void main(String[] args) throws Exception
	{
		Server server = new Server(new File("."));
		server.enable(new File(args[0]));
		Player player = new Player(args[1], args.length > 2 && args[2].equals("op"), System.out::println);
		BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
		for(String line = input.readLine(); line != null; line = input.readLine())
		{
			server.type(player, line);
		}
		server.disable();
	}
}
