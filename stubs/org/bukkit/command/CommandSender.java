// Stand-in for the Bukkit API (stubs/): the console, and the player too, with the permissions given.
package org.bukkit.command;

import java.util.Arrays;

public class CommandSender {

	String[] permissions;
	
	public CommandSender(String... permissions) {
		this.permissions = permissions;
	}
	
	public void sendMessage(String msg) {
		System.out.println(msg);
	}
	
	public boolean hasPermission(String permission) {
		return Arrays.asList(permissions).contains(permission);
	}
}
