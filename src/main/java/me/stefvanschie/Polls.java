/*
 * A Bukkit plugin that keeps polls in a YAML file and lets players manage them with the /poll
 * command. onEnable points the polls and config files at the plugin data folder, creates them if
 * they are absent, loads them and registers the permission nodes. onCommand picks an action from
 * the argument count and the first word, reads and writes the shared polls configuration, and
 * calls saveFiles after each change. Each poll is a section holding an answers counter, numbered
 * answers under vote, tallies under results and each voter's chosen number under voters.
 */
package me.stefvanschie;

import java.io.File;
import java.io.IOException;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Polls extends JavaPlugin implements Listener 
{
	//The permissions:
	public Permission help = new Permission("poll.help");
	public Permission create = new Permission("poll.create");
	public Permission delete = new Permission("poll.delete");
	public Permission view = new Permission("poll.view");
	public Permission viewresults = new Permission("poll.viewresults");
	public Permission vote = new Permission("poll.vote");
	public Permission addanswer = new Permission("poll.answer.add");
	public Permission deleteanswer = new Permission("poll.answer.delete");
	
	/**
	 * These relative paths, and the configurations loaded from them when the object is built, are
	 * replaced in onEnable once the data folder is known.
	 */
	File pollsFile = new File("polls.yml");
	File configFile = new File("config.yml");
	YamlConfiguration polls = YamlConfiguration.loadConfiguration(pollsFile);
	YamlConfiguration config = YamlConfiguration.loadConfiguration(configFile);
	//files that failed to load are not written over
	boolean loaded = false;
	
	public void onEnable()
	{
		// Fresh empty configurations drop whatever the field initializers loaded; the real content
		// comes from loadFiles below.
		polls = new YamlConfiguration();
		config = new YamlConfiguration();
		
		pollsFile = new File(getDataFolder(), "polls.yml");
		configFile = new File(getDataFolder(), "config.yml");
		
		getLogger().info("Polls has been enabled succesfully!");
		
		// Affects only the configuration returned by getConfig(), not the config field, which is a
		// separate YamlConfiguration object.
		getConfig().options().copyDefaults(true);
		if(!pollsFile.exists())
		{
			// The parent is the data folder, which may not exist on first start, and createNewFile
			// needs it to exist.
			pollsFile.getParentFile().mkdirs();
			try
			{
				pollsFile.createNewFile();
			}
			catch(IOException e)
			{
				getLogger().info("Polls failed to create the polls.yml file");
			}
		}
		if(!configFile.exists())
		{
			configFile.getParentFile().mkdirs();
			try
			{
				configFile.createNewFile();
			}
			catch(IOException e)
			{
				getLogger().info("Polls failed to create the config.yml file");
			}
		}
		
		// Loading must come before saving: saveFiles does nothing until loadFiles sets loaded, so
		// a file that fails to parse is left as it is on disk.
		loadFiles();
		
		saveFiles();

		PluginManager pm = getServer().getPluginManager();
		pm.addPermission(help);
		pm.addPermission(create);
		pm.addPermission(delete);
		pm.addPermission(view);
		pm.addPermission(viewresults);
		pm.addPermission(vote);
		pm.addPermission(addanswer);
		pm.addPermission(deleteanswer);
	}
	public void onDisable()
	{
		getLogger().info("Polls has been disabled succesfully!");
		saveFiles();
	}
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args)
	{
		// Console and other non-player senders are turned away before any subcommand runs.
		if(!(sender instanceof Player))
		{
			sender.sendMessage(ChatColor.RED + "Only players can use this command");
			return true;
		}
		Player player = (Player) sender;
		
		if(cmd.getName().equalsIgnoreCase("poll"))
		{
			// With no argument or one argument, even /poll help, the help list is shown; every
			// action needs at least a poll name.
			if(args.length == 0)
			{
				help(player);
			}
			else if (args.length == 1)
			{
				help(player);
			}
			else if(args.length == 2)
			{
				if(args[0].equalsIgnoreCase("create"))
				{
					if(player.hasPermission("poll.create"))
					{
						// Clearing the whole path first wipes any poll of the same name, including
						// its voters, so creating it again resets it to zero answers.
						polls.set(args[1], null);
						polls.set(args[1] + ".vote", null);
						polls.set(args[1] + ".results", null);
						polls.set(args[1] + ".answers", 0);
						player.sendMessage(ChatColor.GREEN + "Poll succesfully created!");
						saveFiles();
					}
					else if(!player.hasPermission("create"))
					{
						permissionNode(player);
					}
					else
					{
						permissionError(player);
					}
				}
				else if(args[0].equalsIgnoreCase("delete"))
				{
					if(player.hasPermission("poll.delete"))
					{
						// Removing the top-level path drops the poll's entire section: answers,
						// tallies and voters.
						polls.set(args[1], null);	
						player.sendMessage(ChatColor.GREEN + "Poll " + args[1] + " succesfully deleted!");
						saveFiles();
					}
					else if(!player.hasPermission("poll.delete"))
					{
						permissionNode(player);
					}
					else
					{
						permissionError(player);
					}
				}
				else if(args[0].equalsIgnoreCase("view"))
				{
					if(player.hasPermission("poll.view"))
					{
						int answercounter = polls.getInt(args[1] + ".answers");
						player.sendMessage(ChatColor.GOLD + args[1] + ":");
						// Numbers run up to the answers counter, which only grows, so after
						// deletions the loop still visits the removed numbers.
						for(int i = 1; i <= answercounter; i++)
						{
							String answer = polls.getString(args[1] + ".vote." + i);
							//deleted answers leave a gap in the numbering
							if(answer == null)
							{
								continue;
							}
							answer = answer.replaceAll("_", " ");
							player.sendMessage(ChatColor.GOLD + "" +  i + ". " + answer);
						}
						return true;
					}
					else if(!player.hasPermission("poll.view"))
					{
						permissionNode(player);
					}
					else
					{
						permissionError(player);
					}
				}
				else if(args[0].equalsIgnoreCase("viewresults"))
				{
					if(player.hasPermission("poll.viewresults"))
					{
						int answercounter = polls.getInt(args[1] + ".answers");
						player.sendMessage(ChatColor.GOLD + args[1] + ":");
						for(int i = 1; i <= answercounter; i++)
						{
							// getInt gives 0 for a missing tally, so an answer with no stored
							// result shows 0.
							int result = polls.getInt(args[1] + ".results." + i);
							String answer = polls.getString(args[1] + ".vote." + i);
							if(answer == null)
							{
								continue;
							}
							answer = answer.replaceAll("_", " ");
							player.sendMessage(ChatColor.GOLD + "" + i + ". " + answer + ": " + result);
						}
						return true;
					}
					else if(!player.hasPermission("poll.viewresults"))
					{
						permissionNode(player);
					}
					else
					{
						permissionError(player);
					}
				}
				else
				{
					help(player);
				}
			}
			else if(args.length == 3)
			{
				if(args[0].equalsIgnoreCase("vote"))
				{
					if(player.hasPermission("poll.vote"))
					{
						int answercounter = polls.getInt(args[1] + ".answers");
						int index;
						try
						{
							// Text that is not a number becomes 0, which the range check below
							// rejects; for example /poll vote fav two gives index 0 and "That
							// answer does not exist".
							index = Integer.parseInt(args[2]);
						}
						catch(NumberFormatException e)
						{
							index = 0;
						}
						if(index < 1 || index > answercounter || polls.getString(args[1] + ".vote." + index) == null)
						{
							player.sendMessage(ChatColor.RED + "That answer does not exist");
							// Returning false makes Bukkit also send the command's usage text from
							// plugin.yml, if one is defined.
							return false;
						}
						// A stored choice is at least 1, so any nonzero value means this player
						// name has already voted; a missing entry reads as 0.
						if(polls.getInt(args[1] + ".voters." + player.getName()) != 0)
						{
							player.sendMessage(ChatColor.RED + "You have already voted on this poll");
							return false;
						}
						// The voter is recorded before the tally is raised, and both reach disk in
						// the saveFiles call below.
						polls.set(args[1] + ".voters." + player.getName(), index);
						int votes = polls.getInt(args[1] + ".results." + index);
						votes = votes + 1;
						polls.set(args[1] + ".results." + index, votes);
						player.sendMessage(ChatColor.GREEN + "Vote succesfully");
						saveFiles();
					}
					else if(!player.hasPermission("poll.vote"))
					{
						permissionNode(player);
					}
					else
					{
						permissionError(player);
					}
				}
				else
				{
					help(player);
				}
			}
			else if(args.length >= 4)
			{
				if(args[0].equalsIgnoreCase("answer"))
				{
					if(args[1].equalsIgnoreCase("add"))
					{
						if(player.hasPermission("poll.answer.add"))
						{
							String answer = "";
							// Words from the fourth argument on are joined with underscores, which
							// view and viewresults turn back into spaces; /poll answer add fav Red
							// apple stores Red_apple.
							for (int i = 3; i < args.length; i++) 
							{
								 if(answer != "") 
								 {
									 answer += "_";
								 }
								 answer += args[i];
							}
							// The counter of a poll that was never created reads 0, so adding an
							// answer to it starts at number 1; with 2 answers, the new one becomes
							// number 3 and the counter becomes 3.
							int answercounter = polls.getInt(args[2] + ".answers");
							answercounter = answercounter + 1;
							polls.set(args[2] + ".vote." + answercounter, answer);
							polls.set(args[2] + ".results." + answercounter, 0);
							polls.set(args[2] + ".answers", answercounter);
							player.sendMessage(ChatColor.GREEN + "Answer succesfully added!");
							saveFiles();
							return true;
						}
						else if(!player.hasPermission("poll.answer.add"))
						{
							permissionNode(player);
						}
						else
						{
							permissionError(player);
						}
					}
					else if(args[1].equalsIgnoreCase("delete"))
					{
						if(player.hasPermission("poll.answer.delete"))
						{
							// args[3] is used as the key exactly as typed, and the answers counter
							// is not lowered, leaving a gap that view skips and vote rejects;
							// votes already recorded under voters stay.
							polls.set(args[2] + ".vote." + args[3], null);
							polls.set(args[2] + ".results." + args[3], null);
							player.sendMessage(ChatColor.GREEN + "Answer succesfully removed!");
							saveFiles();
						}
						else if(!player.hasPermission("poll.answer.delete"))
						{
							permissionNode(player);
						}
						else
						{
							permissionError(player);
						}
					}
					else
					{
						help(player);
					}
				}
				else
				{
					help(player);
				}
			}
		}
		return true;
	}
	/**
	 * Also shown for too few arguments and for unknown subcommands, but only to holders of
	 * poll.help.
	 */
	public void help(Player player)
	{
		if(player.hasPermission("poll.help"))
		{
			player.sendMessage(ChatColor.GOLD + "Polls");
			player.sendMessage(ChatColor.GOLD + "/poll help" + ChatColor.WHITE + " - Shows this help menu");
			player.sendMessage(ChatColor.GOLD + "/poll create <pollname>" + ChatColor.WHITE + " - Create a poll");
			player.sendMessage(ChatColor.GOLD + "/poll delete <pollname>" + ChatColor.WHITE + " - Delete a poll");
			player.sendMessage(ChatColor.GOLD + "/poll view <pollname>" + ChatColor.WHITE + " - View a poll");
			player.sendMessage(ChatColor.GOLD + "/poll viewresults <pollname>" + ChatColor.WHITE + " - View the results of a poll");
			player.sendMessage(ChatColor.GOLD + "/poll answer add <pollname> <answer>" + ChatColor.WHITE + " - Add an answer to a poll");
			player.sendMessage(ChatColor.GOLD + "/poll answer delete <pollname> <answer number>" + ChatColor.WHITE + " - Delete an answer from a poll");
			player.sendMessage(ChatColor.GOLD + "/poll vote <pollname> <answer>" + ChatColor.WHITE + " - Vote on an answer from a poll");
		}
		else if(!player.hasPermission("poll.help"))
		{
			permissionNode(player);
		}
		else
		{
			permissionError(player);
		}
	}
	public void permissionError(Player player)
	{
		player.sendMessage(ChatColor.RED + "An unexpected error happend, in the permissions. Please inform the staff if this persists");
	}
	public void permissionNode(Player player)
	{
		player.sendMessage(ChatColor.RED + "You do not have the permission to perform this command");
	}
	/**
	 * Both files load in one try block, so loaded stays false if either one fails, and later saves
	 * then write neither file.
	 */
	public void loadFiles()
	{
		try
		{
			polls.load(pollsFile);
			config.load(configFile);
			loaded = true;
		}
		catch(Exception e)
		{
			getLogger().info("Polls failed to load the files");
		}
	}
	/**
	 * Called after every change and on disable; a failure is only logged, and the polls in memory
	 * stay as they are.
	 */
	public void saveFiles()
	{
		if(!loaded)
		{
			return;
		}
		try 
		{
			polls.save(pollsFile);
			config.save(configFile);
		} 
		catch (Exception e) 
		{
			getLogger().info("Polls failed to save the files");
		}
	}
}
