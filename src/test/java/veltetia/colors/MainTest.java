/*
 * Each test starts the stub server on a fresh temp plugins folder, so the Colors plug-in begins
 * with no config.yml and writes its sample colors abc and z. run passes one line to Server.line. A
 * command line reaches the plug-in with the capturing console as sender. Any other line becomes
 * chat from a sender holding the given permissions, and the formatted chat line is sent to the
 * same console. The returned text is therefore everything the console received, joined by
 * newlines, while read returns config.yml as text so saved files can be compared exactly.
 */
package veltetia.colors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainTest {

	/**
	 * JUnit makes a new directory for each test, so every test's plug-in starts without config.yml
	 * and writes the sample colors.
	 */
	@TempDir
	File plugins;
	Server server;
	List<String> out = new ArrayList<>();
	/**
	 * Collects messages instead of printing them, and holds no permissions.
	 */
	CommandSender console = new CommandSender() {
		@Override
		public void sendMessage(String msg) {
			out.add(msg);
		}
	};
	
	@BeforeEach
	void start() throws Exception {
		server = new Server(plugins);
	}
	
	String run(String line, String... permissions) throws Exception {
		// Cleared first so the result holds only this line's output.
		out.clear();
		server.line(line, console, new CommandSender(permissions));
		return String.join("\n", out);
	}
	
	File config() {
		return new File(plugins, "Colors/config.yml");
	}
	
	String read() throws Exception {
		return new String(Files.readAllBytes(config().toPath()), "UTF-8");
	}
	
	@Test
	void firstStartWritesAndLoadsSampleColors() throws Exception {
		// Block-style YAML from the stub's saveConfig, with the hex values quoted.
		assertEquals("colors:\n  abc: '#abcabc'\n  z: '#123456'\n", read());
		String list = run("/color list");
		// The list shows each id written in its own color.
		assertTrue(list.contains(ChatColor.of("#abcabc") + "&#abc") && list.contains(ChatColor.of("#123456") + "&#z"), list);
	}
	
	@Test
	void startSkipsBadHexCodes() throws Exception {
		ByteArrayOutputStream logs = new ByteArrayOutputStream();
		StreamHandler handler = new StreamHandler(logs, new SimpleFormatter());
		// The stub names the plug-in logger after its data folder, which here is Colors.
		Logger.getLogger("Colors").addHandler(handler);
		Files.write(config().toPath(), "colors:\n  good: '#00ff00'\n  bad: '#zzzzzz'\n  nohash: '1234567'\n".getBytes("UTF-8"));
		// The server is rebuilt so that the overwritten file, not the sample, is loaded at enable.
		server = new Server(plugins);
		// StreamHandler buffers its output, so it is flushed before the logs are checked.
		handler.flush();
		assertTrue(logs.toString().contains("Loaded 1 colors!"), logs.toString());
		String list = run("/color list");
		assertTrue(list.contains("&#good") && !list.contains("&#bad") && !list.contains("&#nohash"), list);
	}
	
	@Test
	void helpForNoOrUnknownArgument() throws Exception {
		assertTrue(run("/color").contains("Colors 1.1 Help:"));
		// Help is five separate messages.
		assertEquals(5, out.size());
		assertTrue(run("/color what").contains("Colors 1.1 Help:"));
	}
	
	@Test
	void addStoresLowercaseAndSaves() throws Exception {
		// Both the id and the hex are lowercased before they are stored and echoed.
		assertTrue(run("/color add Red #FF0000").contains("Color: &#red created! (#ff0000)"));
		assertTrue(read().contains("red: '#ff0000'"));
		assertTrue(run("/color list").contains(ChatColor.of("#ff0000") + "&#red"));
		assertTrue(run("/color add x").contains("Usage: /color add <id> <hex>"));
		assertTrue(run("/color add x #zzzzzz").contains("Invalid hex code!"));
		// Seven characters without a leading # are rejected, like a code with non-hex digits.
		assertTrue(run("/color add x 1234567").contains("Invalid hex code!"));
		// The duplicate is found because RED is lowercased to the stored id red.
		assertTrue(run("/color add RED #00ff00").contains("already added a color with the id: red"));
	}
	
	@Test
	void removeAndListWhenEmpty() throws Exception {
		assertTrue(run("/color remove").contains("Usage: /color remove <id>"));
		assertTrue(run("/color remove q").contains("No color is created with the id of: q"));
		assertTrue(run("/color remove ABC").contains("Color: abc was removed!"));
		assertTrue(run("/color remove z").contains("Color: z was removed!"));
		// With both ids gone, the file is an empty top-level map with no colors key left.
		assertEquals("{}\n", read());
		assertTrue(run("/color list").contains("There are no custom colors created!"));
		run("/color add new #00ff00");
		assertEquals("colors:\n  new: '#00ff00'\n", read());
	}
	
	@Test
	void reloadReadsTheEditedFile() throws Exception {
		Files.write(config().toPath(), "colors:\n  sky: '#87ceeb'\n".getBytes("UTF-8"));
		assertTrue(run("/color reload").contains("Configuration Reloaded!"));
		String list = run("/color list");
		assertTrue(list.contains("&#sky") && !list.contains("&#abc"), list);
	}
	
	@Test
	void customIdNeedsItsPermission() throws Exception {
		// colors.id.abc alone is enough to replace &#abc with its color.
		assertEquals("<player> " + ChatColor.of("#abcabc") + "hi", run("&#abchi", "colors.id.abc"));
		// Neither the z permission nor hexchat grants abc, and abchi is not six hex digits, so the
		// text stays as typed.
		assertEquals("<player> &#abchi", run("&#abchi", "colors.id.z", "colors.hexchat"));
	}
	
	@Test
	void hexNeedsHexchat() throws Exception {
		// Only &# followed by six hex digits is replaced; the invalid and the short codes stay as
		// typed.
		assertEquals("<player> " + ChatColor.of("#ff0000") + "hi &#zzzzzz &#ff", run("&#ff0000hi &#zzzzzz &#ff", "colors.hexchat"));
		// An id permission does not grant raw hex.
		assertEquals("<player> &#ff0000hi", run("&#ff0000hi", "colors.id.abc"));
	}
	
	@Test
	void formatIsRecoloredToo() throws Exception {
		AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(new CommandSender("colors.id.abc", "colors.hexchat"), "hi");
		// The format is recolored too: &#abc and the hex are replaced, but &#z stays because the
		// sender lacks colors.id.z, and the %1$s and %2$s placeholders survive.
		event.setFormat("&#abc<%1$s> &#z&#00ff00%2$s");
		server.getPluginManager().callEvent(event);
		assertEquals(ChatColor.of("#abcabc") + "<%1$s> &#z" + ChatColor.of("#00ff00") + "%2$s", event.getFormat());
	}
	
	@Test
	void hexWorksWithNoCustomColors() throws Exception {
		run("/color remove abc");
		run("/color remove z");
		// Hex replacement still works after every custom color is removed.
		assertEquals("<player> " + ChatColor.of("#ff0000") + "hi", run("&#ff0000hi", "colors.hexchat"));
	}
}
