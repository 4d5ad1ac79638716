// Stand-in for the Bukkit API (stubs/): the plug-in's base, with config.yml in its data folder.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class JavaPlugin {

	Server server;
	File dataFolder;
	ConfigurationSection config;
	
	/** Called by the server before onEnable. */
	public void init(Server server, File dataFolder) {
		this.server = server;
		this.dataFolder = dataFolder;
	}
	
	public void onEnable() {
	}
	
	public void onDisable() {
	}
	
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
	
	public Server getServer() {
		return server;
	}
	
	public Logger getLogger() {
		return Logger.getLogger(dataFolder.getName());
	}
	
	public File getDataFolder() {
		return dataFolder;
	}
	
	public ConfigurationSection getConfig() {
		if(config == null) {
			reloadConfig();
		}
		return config;
	}
	
	/**
	 * Bukkit also sets the jar's bundled config.yml as defaults here; this stub reads only the
	 * data-folder file, giving an empty config when it is absent.
	 */
	public void reloadConfig() {
		Map<String, Object> map = null;
		try(Reader reader = new FileReader(new File(dataFolder, "config.yml"))) {
			map = new Yaml().load(reader);
		} catch (IOException ex) {
			// no file yet: an empty config
		}
		config = new ConfigurationSection(map == null ? new LinkedHashMap<String, Object>() : map);
	}
	
	public void saveConfig() {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		dataFolder.mkdirs();
		try(Writer writer = new FileWriter(new File(dataFolder, "config.yml"))) {
			new Yaml(options).dump(config.map, writer);
		} catch (IOException ex) {
			getLogger().severe("Could not save config.yml: " + ex);
		}
	}
}
