/*
 * Tests the plug-in end to end by typing console lines into a stub server and checking the lines
 * it prints. One test instead calls Main's chat handler directly. run is the shared driver, and
 * every test but that one goes through it. Player lines use the server's console syntax: join,
 * quit or op NAME, or NAME: TEXT, with a leading slash for commands. Several tests read fixed
 * positions in the output, so any line printed earlier in a scenario shifts those indexes.
 */
package me.brabevel.bde;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.junit.jupiter.api.Test;

/**
 * Each test loads the plug-in from the built classes into the stand-in server, as its start
 * command does, and types console lines; it returns the printed lines.
 */
class MainTest {
	private static List<String> run(String... lines) throws Exception {
		// Main.muted is static, so it outlives each server; without clearing it, a mute from an
		// earlier test would still silence chat here.
		Main.muted.clear();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The constructor makes this server the global one that Bukkit.getServer returns, so each
		// run replaces the previous one. Autoflush keeps every printed line in the buffer.
		Server server = new Server(new PrintStream(out, true));
		// Reads plugin.yml from the built classes, so main classes and resources must be built
		// first; load also calls onEnable, which prints the enabled line.
		server.load(new File("target/classes"));
		for(String line : lines){
			server.console(line);
		}
		// Stopping calls onDisable, which prints the disabled line that enableAndDisable expects
		// last.
		server.stop();
		return out.toString().lines().toList();
	}

	private static long count(List<String> printed, String start){
		return printed.stream().filter(line -> line.startsWith(start)).count();
	}

	@Test
	void enableAndDisable() throws Exception {
		// With no input, only the enable and disable lines appear.
		assertEquals(List.of("[BDEssentials] BDEssentials enabled!", "[BDEssentials] BDEssentials disabled!"), run());
	}

	@Test
	void helpListsTheCommands() throws Exception {
		List<String> printed = run("BDEssentials");
		assertTrue(printed.contains("/ban <player> : Bans the targeted player"));
		assertTrue(printed.contains("/unmute <player> : Unmutes targeted player"));
	}

	@Test
	void creative() throws Exception {
		// Only the op passes the permission check; "bob" in lower case works because players are
		// looked up by lower-case name.
		List<String> printed = run("join Alice", "join Bob", "op Alice", "Alice: /creative", "Alice: /creative bob");
		assertTrue(printed.containsAll(List.of("Alice game mode is now CREATIVE", "[Alice] Gamemode changed to creative",
			"Bob game mode is now CREATIVE", "[Alice] Changed Bob's gamemode to creative")));
	}

	@Test
	void survival() throws Exception {
		List<String> printed = run("join Alice", "join Bob", "op Alice", "Alice: /survival", "Alice: /survival bob");
		assertTrue(printed.containsAll(List.of("Alice game mode is now SURVIVAL", "[Alice] Gamemode changed to survival",
			"Bob game mode is now SURVIVAL", "[Alice] Changed Bob's gamemode to survival")));
	}

	@Test
	void timeInEveryWorld() throws Exception {
		// Each pair is a keyword and the value every world should then print.
		String[][] times = {{"day", "0"}, {"midday", "6000"}, {"night", "12500"}, {"midnight", "18000"}};
		for(String[] time : times){
			List<String> printed = run("time " + time[0]);
			assertTrue(printed.containsAll(List.of("world time is now " + time[1], "world_nether time is now " + time[1],
				"world_the_end time is now " + time[1], "Time set to " + time[0].toUpperCase())), time[0]);
		}
	}

	@Test
	void banKicksAndKeepsOut() throws Exception {
		// Bob has quit but has played before, so he can still be banned while offline; Alice is
		// online, so she is kicked, and her later join is refused.
		List<String> printed = run("join Alice", "join Bob", "quit Bob", "ban alice", "join Alice", "ban Bob");
		assertTrue(printed.containsAll(List.of("Alice was kicked: You have been banned.", "Alice has been banned.",
			"Alice is banned and may not join", "Bob has been banned.")));
	}

	@Test
	void unbanLetsBackIn() throws Exception {
		List<String> printed = run("join Bob", "ban Bob", "unban Bob", "join Bob");
		// Index 5 follows the enable line, Bob's join and the three lines the ban prints, so the
		// unban's two lines and the rejoin sit at 5, 6 and 7.
		assertEquals(List.of("Bob is unbanned", "Bob has been unbanned", "Bob joined the game"), printed.subList(5, 8));
	}

	@Test
	void kick() throws Exception {
		// The kick takes Bob offline, so his later chat line finds no online player.
		List<String> printed = run("join Bob", "kick Bob", "Bob: hi");
		assertTrue(printed.containsAll(List.of("Bob was kicked: You have been kicked from the server.", "Player kicked.",
			"No such player is online")));
	}

	// Also shows that the chat listener is registered: a mute blocks chat.
	@Test
	void muteSilencesChat() throws Exception {
		List<String> printed = run("join Alice", "join Bob", "mute bob", "Bob: hello");
		assertTrue(printed.containsAll(List.of("Player muted", "[Bob] You have been muted.")));
		// Zero means the chat was neither printed to the console nor sent to Alice.
		assertEquals(0, count(printed, "<Bob>") + count(printed, "[Alice] <Bob>"));
	}

	@Test
	void unmuteLetsChatThrough() throws Exception {
		List<String> printed = run("join Alice", "join Bob", "mute Bob", "unmute Bob", "Bob: hello");
		assertTrue(printed.containsAll(List.of("Player unmuted", "[Bob] You are now unmuted", "<Bob> hello", "[Alice] <Bob> hello")));
	}

	// Chat that another plug-in has cancelled stays cancelled for a player who isn't muted.
	@Test
	void unmutedChatCancelledElsewhereStaysCancelled() throws Exception {
		Main.muted.clear();
		// Main is built directly with no server; the handler must leave a cancelled event
		// cancelled when Bob is not muted.
		AsyncPlayerChatEvent chat = new AsyncPlayerChatEvent(new Player("Bob"), "hello");
		chat.setCancelled(true);
		new Main().onPlayerChat(chat);
		assertTrue(chat.isCancelled());
	}

	@Test
	void withoutPermissionNothingChanges() throws Exception {
		List<String> printed = run("join Alice", "join Bob", "Bob: /creative Alice", "Bob: /survival Alice", "Bob: /time day",
			"Bob: /ban Alice", "Bob: /unban Alice", "Bob: /kick Alice", "Bob: /mute Alice", "Bob: /unmute Alice", "Alice: hi");
		// Each of the eight commands sent by Bob, who is not an op, prints one denial to him.
		assertEquals(8, count(printed, "[Bob] You don't have p"));
		assertEquals(List.of("[Alice] <Alice> hi", "[Bob] <Alice> hi"), printed.subList(12, 14).stream().sorted().toList());
	}

	@Test
	void usage() throws Exception {
		// With no argument from the console, creative and survival print their own message and the
		// rest print their usage; with two arguments each command returns false, so the plugin.yml
		// usage is shown.
		List<String> printed = run("creative", "survival", "time", "ban", "unban", "kick", "mute", "unmute",
			"creative a b", "survival a b", "time a b", "ban a b", "unban a b", "kick a b", "mute a b", "unmute a b");
		// One line per command after the enable line at index 0, so each of the sixteen calls must
		// print exactly one line.
		assertEquals(List.of("Cannot be called from console like this!", "Cannot be called from console like this!",
			"Usage: /time day, midday, night, or midnight", "Usage: /ban <player>", "Usage: /unban <player>",
			"Usage: /kick <player>", "Usage: /mute <player>", "Usage: /unmute <player>",
			"/creative [player]", "/survival [player]", "/time <day|midday|night|midnight>", "/ban <player>",
			"/unban <player>", "/kick <player>", "/mute <player>", "/unmute <player>"), printed.subList(1, 17));
	}

	@Test
	void unknownAndOfflinePlayers() throws Exception {
		List<String> printed = run("ban Nobody", "unban Nobody", "mute Nobody", "unmute Nobody", "kick Nobody",
			"creative Nobody", "survival Nobody", "join Bob", "quit Bob", "creative Bob", "kick Bob",
			"mute Bob", "unmute Bob", "ban Bob", "unban Bob");
		// Each of the seven commands naming Nobody reports them missing.
		assertEquals(7, count(printed, "Player Nobody was not found!"));
		// Only creative and kick need Bob online; mute, unmute, ban and unban still work on him
		// after he quits.
		assertEquals(2, count(printed, "Player Bob was not found!"));
		assertTrue(printed.containsAll(List.of("Player muted", "Player unmuted", "Bob has been banned.", "Bob has been unbanned")));
	}

	@Test
	void alreadyInThatState() throws Exception {
		// Unbanning and unmuting before any ban or mute, then banning and muting twice, gives each
		// of the four refusals once.
		List<String> printed = run("join Bob", "unban Bob", "ban Bob", "ban Bob", "unmute Bob", "mute Bob", "mute Bob");
		assertTrue(printed.containsAll(List.of("That player isn't banned!", "That player is already banned!",
			"Player isn't muted", "Player already muted!")));
	}
}
