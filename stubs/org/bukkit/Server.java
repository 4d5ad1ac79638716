// Stand-in for the Bukkit server (stubs/): it loads the plug-in that plugin.yml names and, from main, reads
// lines from standard input: a command that plugin.yml declares goes to the plug-in as the console, any other
// line is chat of one player, who holds the permissions given as arguments.
package org.bukkit;

import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.Scanner;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {

	PluginManager pluginManager = new PluginManager();
	Map<String, Object> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
	JavaPlugin plugin;
	
	/** Creates the plug-in, gives it the data folder plugins/<name>/ and enables it. */
	public Server(File pluginsFolder) throws Exception {
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, new File(pluginsFolder, (String) description.get("name")));
		plugin.onEnable();
	}
	
	public PluginManager getPluginManager() {
		return pluginManager;
	}
	
	public void line(String line, CommandSender console, CommandSender player) throws Exception {
		String[] words = line.split(" ");
		String name = line.startsWith("/") ? words[0].substring(1) : "";
		if(((Map<?, ?>) description.get("commands")).containsKey(name)) {
			plugin.onCommand(console, new Command(name), name, Arrays.copyOfRange(words, 1, words.length));
			return;
		}
		AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, line);
		pluginManager.callEvent(event);
		console.sendMessage(String.format(event.getFormat(), "player", event.getMessage()));
	}
	
	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("plugins"));
		CommandSender console = new CommandSender(), player = new CommandSender(args);
		Scanner in = new Scanner(System.in);
		while(in.hasNextLine()) {
			server.line(in.nextLine(), console, player);
		}
		server.plugin.onDisable();
	}
}
