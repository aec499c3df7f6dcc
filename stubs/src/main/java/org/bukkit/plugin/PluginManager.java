//Stand-in for the Bukkit API: keeps the permissions that plug-ins add.
package org.bukkit.plugin;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.permissions.Permission;

public class PluginManager
{
	/**
	 * Names are case-sensitive here; Bukkit lowercases them.
	 */
	private final Map<String, Permission> permissions = new HashMap<>();
	
	public void addPermission(Permission permission)
	{
		if(permissions.putIfAbsent(permission.getName(), permission) != null)
		{
			throw new IllegalArgumentException("The permission " + permission.getName() + " is already defined!");
		}
	}
	public Permission getPermission(String name)
	{
		return permissions.get(name);
	}
}
