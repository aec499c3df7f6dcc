/*
 * Drives the Polls plug-in end to end through the stub server, with a fresh temporary folder for
 * each test. start() loads the compiled classes from target/classes into a new server. type()
 * feeds command lines as the player Steve and collects what he is sent. Each test then checks both
 * the chat replies and polls.yml, which polls() re-reads from disk after the commands run. The op
 * flag stands for every permission, because the stub player has a permission exactly when op is
 * true.
 */
package me.stefvanschie;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PollsTest
{
	static final String NO_PERMISSION = ChatColor.RED + "You do not have the permission to perform this command";
	
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	Logger logger = Logger.getLogger("Polls");
	List<String> log = new ArrayList<>();
	List<String> screen = new ArrayList<>();
	Server server;
	
	@Before
	public void start() throws Exception
	{
		// Logger.getLogger returns the one named logger that JavaPlugin.init also hands the
		// plug-in, whose plugin.yml name is Polls, as its plugins/Polls folder shows, so this
		// filter records the plug-in's messages; log.add returns true, so every record is still
		// published.
		logger.setFilter(record -> log.add(record.getMessage()));
		server = new Server(folder.getRoot());
		// target/classes must already hold the compiled plug-in and its plugin.yml, so the tests
		// need a build first.
		server.enable(new File("target/classes"));
	}
	//what the player sees
	List<String> type(boolean op, String... lines)
	{
		// The same list object is returned on every call, so a later type() call empties any
		// result kept from an earlier one.
		screen.clear();
		Player player = new Player("Steve", op, message -> screen.add(message));
		for(String line : lines)
		{
			server.type(player, line);
		}
		return screen;
	}
	YamlConfiguration polls()
	{
		return YamlConfiguration.loadConfiguration(new File(folder.getRoot(), "plugins/Polls/polls.yml"));
	}
	@Test
	public void enableMakesFilesAndPermissionsAndReadsPollsBack() throws Exception
	{
		assertTrue(new File(folder.getRoot(), "plugins/Polls/polls.yml").isFile());
		assertTrue(new File(folder.getRoot(), "plugins/Polls/config.yml").isFile());
		// A clean enable must log nothing containing "failed".
		assertFalse(log.toString(), log.toString().contains("failed"));
		for(String name : new String[] {"help", "create", "delete", "view", "viewresults", "vote", "answer.add", "answer.delete"})
		{
			assertNotNull(name, server.getPluginManager().getPermission("poll." + name));
		}
		type(true, "/poll create food", "/poll answer add food soup");
		// A second server over the same folder shows that the polls.yml written by the first run
		// is read back.
		server.disable();
		server = new Server(folder.getRoot());
		server.enable(new File("target/classes"));
		assertEquals(List.of(ChatColor.GOLD + "food:", ChatColor.GOLD + "1. soup"), type(true, "/poll view food"));
		server.disable();
		File pollsFile = new File(folder.getRoot(), "plugins/Polls/polls.yml");
		// An unclosed flow sequence makes polls.yml unreadable; after re-enabling and disabling
		// over it, the file must still hold exactly this text.
		Files.writeString(pollsFile.toPath(), "food: [");
		start();
		server.disable();
		assertEquals("food: [", Files.readString(pollsFile.toPath()));
	}
	@Test
	public void helpListsTheCommandsOnlyWithPermission()
	{
		for(String line : new String[] {"/poll", "/poll help"})
		{
			// An operator gets nine lines of help, and a non-operator gets only the refusal.
			assertEquals(9, type(true, line).size());
			assertTrue(screen.contains(ChatColor.GOLD + "/poll answer add <pollname> <answer>" + ChatColor.WHITE + " - Add an answer to a poll"));
			assertEquals(List.of(NO_PERMISSION), type(false, line));
		}
		screen.clear();
		// This sender passes every permission check, so the refusal shows that Polls turns away
		// senders that are not players on its own; onCommand is called directly because
		// Server.type takes only a Player.
		CommandSender console = new CommandSender()
		{
			public void sendMessage(String message)
			{
				screen.add(message);
			}
			public boolean hasPermission(String name)
			{
				return true;
			}
		};
		new Polls().onCommand(console, new Command("poll"), "poll", new String[] {"help"});
		assertEquals(List.of(ChatColor.RED + "Only players can use this command"), screen);
	}
	@Test
	public void createMakesAnEmptyPollOnlyWithPermission()
	{
		assertEquals(List.of(ChatColor.GREEN + "Poll succesfully created!"), type(true, "/poll create food"));
		// A new poll stores an answer count of 0 under food.answers.
		assertEquals("0", polls().getString("food.answers"));
		assertEquals(List.of(NO_PERMISSION), type(false, "/poll create drinks"));
		assertNull(polls().getString("drinks.answers"));
	}
	@Test
	public void deleteRemovesThePoll()
	{
		type(true, "/poll create food", "/poll answer add food soup");
		assertEquals(List.of(ChatColor.GREEN + "Poll food succesfully deleted!"), type(true, "/poll delete food"));
		assertNull(polls().getString("food"));
	}
	@Test
	public void answerAddNumbersTheAnswers()
	{
		type(true, "/poll create food");
		// Both replies share screen, so get(1) is the reply to the second add.
		assertEquals(ChatColor.GREEN + "Answer succesfully added!", type(true, "/poll answer add food fish", "/poll answer add food soup").get(1));
		assertEquals(2, polls().getInt("food.answers"));
		// Answers are numbered from 1 in the order they are added, so soup, the second, is kept at
		// food.vote.2.
		assertEquals("soup", polls().getString("food.vote.2"));
	}
	@Test
	public void answerDeleteRemovesOnlyThatAnswer()
	{
		type(true, "/poll create food", "/poll answer add food fish", "/poll answer add food soup");
		assertEquals(List.of(ChatColor.GREEN + "Answer succesfully removed!"), type(true, "/poll answer delete food 1"));
		// Deleting answer 1 removes both its text and its count, and answer 2 keeps its number.
		assertNull(polls().getString("food.vote.1"));
		assertNull(polls().getString("food.results.1"));
		assertEquals("soup", polls().getString("food.vote.2"));
	}
	@Test
	public void viewListsTheAnswers()
	{
		type(true, "/poll create food", "/poll answer add food fish", "/poll answer add food soup");
		assertEquals(List.of(ChatColor.GOLD + "food:", ChatColor.GOLD + "1. fish", ChatColor.GOLD + "2. soup"), type(true, "/poll view food"));
	}
	@Test
	public void viewresultsListsTheVotes()
	{
		type(true, "/poll create food", "/poll answer add food fish", "/poll answer add food soup", "/poll vote food 2");
		assertEquals(List.of(ChatColor.GOLD + "food:", ChatColor.GOLD + "1. fish: 0", ChatColor.GOLD + "2. soup: 1"), type(true, "/poll viewresults food"));
	}
	@Test
	public void voteCountsOneVoteEachPlayer()
	{
		type(true, "/poll create food", "/poll answer add food fish");
		// The repeat vote is refused and is followed by the plugin.yml usage text, which
		// Server.type sends when onCommand returns false; the stored count stays 1.
		assertEquals(List.of(ChatColor.GREEN + "Vote succesfully", ChatColor.RED + "You have already voted on this poll", "/poll help"), type(true, "/poll vote food 1", "/poll vote food 1"));
		assertEquals(1, polls().getInt("food.results.1"));
	}
	@Test
	public void missingAnswersAreNeitherShownNorCountedAndWordsAreJoined()
	{
		// "fish and chips" arrives as three arguments; the plug-in stores them joined by
		// underscores and shows them with spaces.
		type(true, "/poll create food", "/poll answer add food fish and chips", "/poll answer add food soup", "/poll answer delete food 2");
		for(String number : new String[] {"2", "3", "x"})
		{
			// Answer 2 was deleted, 3 never existed and x is no number; subList(0, 1) checks only
			// the first reply and ignores any usage line after it.
			assertEquals(List.of(ChatColor.RED + "That answer does not exist"), type(true, "/poll vote food " + number).subList(0, 1));
		}
		assertEquals("fish_and_chips", polls().getString("food.vote.1"));
		assertEquals("0", polls().getString("food.results.1"));
		assertNull(polls().getString("food.results.2"));
		assertEquals(List.of(ChatColor.GOLD + "food:", ChatColor.GOLD + "1. fish and chips"), type(true, "/poll view food"));
		assertEquals(List.of(ChatColor.GOLD + "food:", ChatColor.GOLD + "1. fish and chips: 0"), type(true, "/poll viewresults food"));
	}
}
