//Stand-in for the Bukkit API: a player who was given no permission, so has one only as an operator.
package org.bukkit.entity;

import java.util.function.Consumer;

import org.bukkit.command.CommandSender;

public class Player implements CommandSender
{
	private final String name;
	private final boolean op;
	private final Consumer<String> screen;
	
	public Player(String name, boolean op, Consumer<String> screen)
	{
		this.name = name;
		this.op = op;
		this.screen = screen;
	}
	public String getName()
	{
		return name;
	}
	public void sendMessage(String message)
	{
		screen.accept(message);
	}
	public boolean hasPermission(String name)
	{
		return op;
	}
}
