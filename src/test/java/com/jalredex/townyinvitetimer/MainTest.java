/*
 * Drives the plugin end to end: each test pipes console lines into Server.main, captures what it
 * prints, then checks that text, the config and log files under plugins/TownyInviteTimer, and the
 * plugin's timer maps. clean deletes both files first, and write stores a config before a run,
 * which saveDefaultConfig then keeps instead of the packed default. Bukkit.getPlayer and main()
 * read the last run's server, since each run makes a new plugin and a new player map.
 */
package com.jalredex.townyinvitetimer;

import static org.junit.Assert.*;

import java.io.*;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.Before;
import org.junit.Test;

public class MainTest {
	File config = new File("plugins/TownyInviteTimer/config.yml");
	File log = new File("plugins/TownyInviteTimer/tit.log");
	String kicked = "Alice was kicked: You can't invite a new player yet!\n";

	@Before
	public void clean() {
		config.delete();
		log.delete();
	}

	// Console lines in, what the server printed out.
	String run(String... lines) throws Exception {
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Joined by newlines so readLine gives one console line per argument; with no arguments
		// the server only enables the plugin and returns.
		System.setIn(new ByteArrayInputStream(String.join("\n", lines).getBytes()));
		System.setOut(new PrintStream(out, true, "UTF-8"));
		Server.main(null);
		System.setOut(stdout);
		return out.toString("UTF-8");
	}

	String invite() throws Exception {
		return run("join Alice", "join Bob", "Alice /t add Bob");
	}

	void write(String yaml) throws IOException {
		config.getParentFile().mkdirs();
		Files.write(config.toPath(), yaml.getBytes());
	}

	String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()));
	}

	Main main() {
		return JavaPlugin.getPlugin(Main.class);
	}

	@Test
	public void enableWritesTheDefaultConfigOnce() throws Exception {
		run();
		// With no config present the packed default, read here from the build output, is copied;
		// the second run must keep the file written by hand.
		assertEquals(read(new File("target/classes/config.yml")), read(config));
		write("kick-seconds: 5\n");
		run();
		assertEquals("kick-seconds: 5\n", read(config));
	}

	@Test
	public void joinStartsTheTimers() throws Exception {
		long now = System.currentTimeMillis() / 1000L;
		run("join Bob");
		// Timers hold epoch seconds; the delta of 1 absorbs a second tick between taking now and
		// the join.
		assertEquals(now + 1800, main().longTimer.get(Bukkit.getPlayer("Bob")), 1);
		assertEquals(now + 10, main().shortTimer.get(Bukkit.getPlayer("Bob")), 1);
	}

	@Test
	public void shortTimerKicks() throws Exception {
		// The mixed-case command is still expected to count as an invite.
		assertEquals(kicked, run("join Alice", "join Bob", "Alice /TOWN Add Bob"));
		assertTrue(read(log).matches("\\[.+\\] Alice was kicked for attempting to invite Bob within the short timer!\n"));
	}

	// Also once the short timer has run out.
	@Test
	public void longTimerBlocks() throws Exception {
		// With kick-seconds 0 the short timer has already run out, so the long-timer message is
		// expected instead of a kick.
		write("kick-seconds: 0\n");
		String out = invite();
		// Seconds times 1000 gives the milliseconds SimpleDateFormat formats.
		long unlock = main().longTimer.get(Bukkit.getPlayer("Bob")) * 1000;
		assertEquals("[to Alice] \u00a7cThis player can be invited on \u00a7e" + new SimpleDateFormat("MMMM d, yyyy 'at' h:mm a").format(unlock) + "\u00a7c.\n", out);
		assertTrue(read(log).matches("\\[.+\\] Alice attempted to invite Bob before the timer was up!\n"));
	}

	@Test
	public void otherCommandsPassThrough() throws Exception {
		// A bare add, an add of a player who never joined and another subcommand are all expected
		// to pass through.
		String out = run("join Alice", "join Bob", "Alice /t add", "Alice /t add Carol", "Alice /t online Bob");
		write("no-invite-time: 0\nkick-seconds: 0\n");
		out += invite();
		assertTrue(out.matches("(Alice issued server command: /t [^\n]+\n){4}"));
		assertEquals(2, main().longTimer.size() + main().shortTimer.size());
	}

	@Test
	public void quitDropsTheTimers() throws Exception {
		run("join Bob", "quit Bob");
		assertTrue(main().longTimer.isEmpty() && main().shortTimer.isEmpty());
	}

	@Test
	public void reloadRereadsTheConfig() throws Exception {
		String out = run("join Alice", "Alice /tit", "Alice /tit other", "Alice /tit reload");
		assertEquals("[to Alice] \u00a7f[\u00a7bxP//\u00a7f] \u00a7f/tit reload\n[to Alice] \u00a7aReloaded.\n", out);
		write("reload-message: A\n");
		// Called straight on the last run's plugin, with a lambda as the Command, so the file
		// written above is reread without a new server.
		main().onCommand(Bukkit.getPlayer("Alice"), () -> "tit", "tit", new String[] {"reload"});
		assertEquals("A", main().getConfig().getString("reload-message"));
	}

	// Also: no short timer without kick-enable.
	@Test
	public void logAttemptsFalse() throws Exception {
		write("log-attempts: false\nkick-enable: false\n");
		assertTrue(invite().startsWith("[to Alice] "));
		write("log-attempts: false\n");
		assertEquals(kicked, invite());
		// Neither run may create the log.
		assertFalse(log.exists());
	}
}
