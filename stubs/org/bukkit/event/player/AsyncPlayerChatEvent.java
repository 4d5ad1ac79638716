// Stand-in for the Bukkit API (stubs/): a chat line of one player.
package org.bukkit.event.player;

import org.bukkit.command.CommandSender;

public class AsyncPlayerChatEvent {

	CommandSender player;
	String message;
	String format = "<%1$s> %2$s";
	
	public AsyncPlayerChatEvent(CommandSender player, String message) {
		this.player = player;
		this.message = message;
	}
	
	public CommandSender getPlayer() {
		return player;
	}
	
	public String getMessage() {
		return message;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public String getFormat() {
		return format;
	}
	
	/**
	 * Bukkit test-formats a new format and throws on a bad one; this stub stores any string.
	 */
	public void setFormat(String format) {
		this.format = format;
	}
}
