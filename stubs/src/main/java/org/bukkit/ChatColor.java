//Stand-in for the Bukkit API: the colours Polls uses, as the colour codes the game shows.
package org.bukkit;

public enum ChatColor
{
	GOLD('6'), GREEN('a'), RED('c'), WHITE('f');
	
	private final char code;
	
	ChatColor(char code)
	{
		this.code = code;
	}
	public String toString()
	{
		return "\u00a7" + code;
	}
}
