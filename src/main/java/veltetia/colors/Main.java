/*
 * Maps lowercase ids to "#rrggbb" colors, stores them under the "colors" section of config.yml,
 * and recolors chat. For players with colors.id.<id>, each "&#id" token becomes that id's color,
 * and for players with colors.hexchat, raw "&#rrggbb" codes become colors. The plugin loads the
 * map before registering the chat listener. The /color command adds, removes, lists and reloads
 * entries, writing the whole map back after each change. The chat handler can run off the main
 * server thread while commands change the same map.
 */
package veltetia.colors;

import java.io.File;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {

	/**
	 * Mixes ChatColor.of hex results with '&' codes, which msg translates when it sends the
	 * prefix.
	 */
	String prefix = "&f[" + ChatColor.of("#FF0000") + "C" + ChatColor.of("#FF7F00") + "O" + ChatColor.of("#FFFF00") + "L" + ChatColor.of("#00FF00") + "O" + ChatColor.of("#0000FF") + "R" + ChatColor.of("#2E2B5F") + "S&f]";
	
	/**
	 * Key is the lowercase id; value is the "#rrggbb" string that ChatColor.of accepts.
	 */
	ConcurrentHashMap<String, String> colors = new ConcurrentHashMap<>();
	
	@Override
	public void onEnable() {
		load();
		PluginManager pm = getServer().getPluginManager();
		pm.registerEvents(this, this);
		getLogger().info("Plugin Enabled");
	}
	
	@Override
	public void onDisable() {
		getLogger().info("Plugin Disabled");
	}
	
	/**
	 * With no config file yet, seeds two sample colors and writes them out. Then the map is
	 * rebuilt from the "colors" section. If that section is absent, the map keeps whatever it
	 * already held.
	 */
	private void load() {
		File configFile = new File(this.getDataFolder(), "config.yml");
		if(!configFile.exists()) {
			colors.put("abc", "#abcabc");
			colors.put("z", "#123456");
			saveColors();
		}
		
		int count = 0;
		if(getConfig().getConfigurationSection("colors") != null) {
			colors.clear();
			for(String id :getConfig().getConfigurationSection("colors").getKeys(false)) {
				String hex = getConfig().getString("colors."+id);
				// Only entries shaped like "#abcabc" (a '#' plus six characters that parse as
				// base-16) are kept; "#abc" fails the length test and is logged and skipped.
				if(hex.startsWith("#") && hex.length() == 7) {
					try {
						// only checks that the digits are valid hex
						Integer.parseInt(hex.substring(1), 16);
					} catch (NumberFormatException ex) {
						getLogger().warning("Invalid hex code: " + hex + " - Example: #123456");
						continue;
					}
					colors.put(id.toLowerCase(), hex);
					// Counts accepted entries only, so the log line reports what chat can actually
					// use.
					count++;
				} else {
					getLogger().warning("Invalid hex code: " + hex + " - Example: #123456");
				}
			}
		}
		getLogger().info("Loaded " + count + " colors!");
	}
	
	@EventHandler
	public void chat(AsyncPlayerChatEvent e) {
			// Descending order tries a longer id before an id that is its prefix.
			for(String id : new TreeSet<>(colors.keySet()).descendingSet()) {
				// Matching is case-insensitive and needs the per-id permission. Pattern.quote
				// keeps characters in an id from acting as regex, and "(?i)" replaces every casing
				// of the token.
				if(e.getMessage().toLowerCase().contains(("&#"+id).toLowerCase()) && e.getPlayer().hasPermission("colors.id." + id)) {
					String edit = e.getMessage().replaceAll("(?i)" + Pattern.quote("&#"+id),  ChatColor.of(colors.get(id)) + "");
					e.setMessage(edit);
				}
				if(e.getFormat().toLowerCase().contains(("&#"+id).toLowerCase()) && e.getPlayer().hasPermission("colors.id." + id)) {
					String edit = e.getFormat().replaceAll("(?i)" + Pattern.quote("&#"+id),  ChatColor.of(colors.get(id)) + "");
					e.setFormat(edit);
				}
			}
			
			// Second pass for literal codes, run after id tokens have already been replaced, so it
			// only sees "&#" text that no id claimed.
			if(e.getMessage().toLowerCase().contains("&#") && e.getPlayer().hasPermission("colors.hexchat")) {
				String edit = e.getMessage();
				// Advances one character at a time, so every "&#" occurrence is tested even when
				// codes sit next to each other.
				for(int index = e.getMessage().indexOf("&#"); index >= 0; index = e.getMessage().indexOf("&#", index + 1)) {
					// not enough characters left for a full &#rrggbb code
					if(index + 8 > e.getMessage().length()) {
						break;
					}
					String testHex = e.getMessage().substring(index, index+8);
					try {
						// For "&#ff0000hi", testHex is "&#ff0000"; "ff0000" parses, and
						// ChatColor.of receives "#ff0000". Text like "&#hello!" fails here and is
						// left alone.
						Integer.parseInt(testHex.substring(2), 16);
					} catch (NumberFormatException ex) {
						continue;
					}
					// Replaces every copy of that code in edit, while positions are still read
					// from the unchanged message.
					edit = edit.replace(testHex,  ChatColor.of(testHex.substring(1)) + "");
				}
				e.setMessage(edit);
			}
			
			// Same scan applied to the chat format string, under the same permission.
			if(e.getFormat().toLowerCase().contains("&#") && e.getPlayer().hasPermission("colors.hexchat")) {
				String edit = e.getFormat();
				for(int index = e.getFormat().indexOf("&#"); index >= 0; index = e.getFormat().indexOf("&#", index + 1)) {
					// not enough characters left for a full &#rrggbb code
					if(index + 8 > e.getFormat().length()) {
						break;
					}
					String testHex = e.getFormat().substring(index, index+8);
					try {
						Integer.parseInt(testHex.substring(2), 16);
					} catch (NumberFormatException ex) {
						continue;
					}
					edit = edit.replace(testHex,  ChatColor.of(testHex.substring(1)) + "");
				}
				e.setFormat(edit);
			}
	}
	
	/**
	 * Clears the section and saves first, so removed ids disappear from the file. When the map is
	 * empty, the cleared section is all that remains.
	 */
	private void saveColors() {
		getConfig().set("colors", null);
		saveConfig();
		
		if(!colors.isEmpty()) {
			for(String id : colors.keySet()) {
				getConfig().set("colors."+id.toLowerCase(), colors.get(id));
			}
			saveConfig();
		} else {
			return;
		}
	}
	
	/**
	 * Sends the text with '&' codes translated and no prefix.
	 */
	private void color(CommandSender cs, String msg) {
		cs.sendMessage(ChatColor.translateAlternateColorCodes('&', msg));
	}
	
	private void msg(CommandSender cs, String msg) {
		cs.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + " " + msg));
	}
	
	private void sendHelp(CommandSender cs) {
		msg(cs, "&lColors 1.1 Help:");
		color(cs, "- &b/color add <id> <hex> &f- Adds a new color");
		color(cs, "- &b/color remove <id> &f- Removes a color");
		color(cs, "- &b/color list &f- Lists all colors");
		color(cs, "- &b/color reload &f- Reloads config");
	}
	
	/**
	 * Returning false for missing arguments or failed checks lets Bukkit show the command's usage
	 * text.
	 */
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if(command.getName().equalsIgnoreCase("color")) {
			if(args.length < 1) {
				sendHelp(sender);
				return false;
			}
			
			if(args[0].equalsIgnoreCase("list")) {
					if(colors.isEmpty()) {
						msg(sender, "&cThere are no custom colors created!");
						return true;
					} else {
					msg(sender, "&lList of Colors:");
					// Each id is printed in its own color, so the list previews every entry.
					for(String id : colors.keySet())
						color(sender, "- " + ChatColor.of(colors.get(id)) + "&#" + id);
					}
				return true;	
			}
			
			if(args[0].equalsIgnoreCase("reload")) {
				// Re-reads config.yml from disk before load rebuilds the map from it.
				reloadConfig();
				load();
				msg(sender, "&cConfiguration Reloaded!");
				return true;
			}
			
			if(args[0].equalsIgnoreCase("add")) {
				if(args.length < 3) {
					msg(sender, "&cUsage: /color add <id> <hex>");
					return false;
				}
				// Same shape and base-16 check that load applies to file entries. Both id and hex
				// are stored lowercased.
				if(!args[2].startsWith("#") || args[2].length() != 7) {
					msg(sender, "&cInvalid hex code! Example: #123456");
					return false;
				}
				try {
					Integer.parseInt(args[2].substring(1), 16);
				} catch (NumberFormatException ex) {
					msg(sender, "&cInvalid hex code! Example: #123456");
					return false;
				}
				// An empty map cannot hold a duplicate, so the id is added without the containsKey
				// check.
				if(colors.isEmpty()) {
					colors.put(args[1].toLowerCase(), args[2].toLowerCase());
					saveColors();
					msg(sender, ChatColor.of(colors.get(args[1].toLowerCase())) + "Color: &#" + args[1].toLowerCase() + " created! (" + args[2].toLowerCase() + ")");
					return true;
				}
				if(colors.containsKey(args[1].toLowerCase())) {
					msg(sender, "&cError: You already added a color with the id: " + args[1].toLowerCase());
					return false;
				} else {
					colors.put(args[1].toLowerCase(), args[2].toLowerCase());
					saveColors();
					msg(sender, ChatColor.of(colors.get(args[1].toLowerCase())) + "Color: &#" + args[1].toLowerCase() + " created! (" + args[2].toLowerCase() + ")");
				}
				return true;
			}
			if(args[0].equalsIgnoreCase("remove")) {
				if(args.length < 2) {
					msg(sender, "&cUsage: /color remove <id>");
					return false;
				}
				if(colors.isEmpty()) {
					msg(sender, "&cError: No color is created with the id of: " + args[1].toLowerCase());
					return false;
				}
				if(colors.containsKey(args[1].toLowerCase())) {
					colors.remove(args[1].toLowerCase());
					saveColors();
					msg(sender, "&cColor: " + args[1].toLowerCase() + " was removed!");
					return true;
				} else {
					msg(sender, "&cError: No color is created with the id of: " + args[1].toLowerCase());
					return false;
				}
			}
			// An unrecognized subcommand shows the help and ends in the final return false.
			sendHelp(sender);
		}
		return false;
	}
}
