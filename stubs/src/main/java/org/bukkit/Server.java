// Stand-in for Bukkit's Server, and a plain stand-in for a Minecraft server: it loads plug-ins
// by their plugin.yml and takes lines from its console, as README.md tells.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
	private final PrintStream out;
	private final PluginManager pluginManager = new PluginManager();
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	/**
	 * These three worlds are fixed here, while a Bukkit server lists whichever worlds it has
	 * loaded.
	 */
	private final List<World> worlds = List.of(new World("world"), new World("world_nether"), new World("world_the_end"));
	// Keys are lower-case names.
	private final Map<String, Command> commands = new HashMap<String, Command>();
	private final Map<String, Player> players = new HashMap<String, Player>();
	final Set<String> banned = new HashSet<String>();
	private final CommandSender console = new CommandSender(){
		public void sendMessage(String message){
			print(message);
		}

		public boolean hasPermission(String permission){
			return true;
		}
	};

	public Server(PrintStream out){
		this.out = out;
		Bukkit.server = this;
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(System.out);
		for(String path : args){
			server.load(new File(path));
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while((line = in.readLine()) != null && !line.trim().equals("stop")){
			server.console(line);
		}
		server.stop();
	}

	// Loads a plug-in jar or class folder by its plugin.yml and enables it.
	@SuppressWarnings("unchecked")
	public void load(File path) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[]{path.toURI().toURL()}, getClass().getClassLoader());
		Map<String, Object> description;
		try(InputStream in = loader.findResource("plugin.yml").openStream()){
			description = new Yaml().load(in);
		}
		String name = (String)description.get("name");
		JavaPlugin plugin = (JavaPlugin)loader.loadClass((String)description.get("main")).getConstructor().newInstance();
		plugin.setLogger(new Logger(name, null){
			@Override
			public void log(LogRecord record){
				print("[" + name + "] " + record.getMessage());
			}
		});
		((Map<String, Map<String, String>>)description.get("commands")).forEach((command, entry) ->
			commands.put(command.toLowerCase(), new Command(command, entry.get("usage"), plugin)));
		plugins.add(plugin);
		plugin.onEnable();
	}

	public void stop(){
		plugins.forEach(JavaPlugin::onDisable);
	}

	// One console line: join, quit or op NAME, "NAME: TEXT" typed by a player, or a console command.
	public void console(String line) throws ReflectiveOperationException {
		String[] words = line.trim().split(" +", 2);
		String rest = words.length > 1 ? words[1] : "";
		if(words[0].equals("join")){
			Player player = players.computeIfAbsent(rest.toLowerCase(), key -> new Player(rest));
			if(player.isBanned()){
				print(player.getName() + " is banned and may not join");
			} else {
				player.online = player.playedBefore = true;
				print(player.getName() + " joined the game");
			}
		} else if(words[0].equals("quit") || words[0].equals("op") || words[0].endsWith(":")){
			Player player = getPlayer(words[0].endsWith(":") ? words[0].substring(0, words[0].length() - 1) : rest);
			if(player == null){
				print("No such player is online");
			} else if(words[0].equals("quit")){
				player.online = false;
				print(player.getName() + " left the game");
			} else if(words[0].equals("op")){
				player.setOp(true);
				print(player.getName() + " is now an operator");
			} else if(rest.startsWith("/")){
				dispatch(player, rest.substring(1));
			} else {
				AsyncPlayerChatEvent chat = new AsyncPlayerChatEvent(player, rest);
				pluginManager.callEvent(chat);
				if(!chat.isCancelled()){
					// Chat is printed and sent to every online player; Bukkit instead sends it to
					// the event's recipients in the event's format.
					broadcastMessage("<" + player.getName() + "> " + chat.getMessage());
				}
			}
		} else if(!line.isBlank()){
			dispatch(console, line.trim().replaceFirst("^/", ""));
		}
	}

	private void dispatch(CommandSender sender, String line){
		String[] words = line.trim().split(" +");
		Command command = commands.get(words[0].toLowerCase());
		if(command == null){
			sender.sendMessage("Unknown command: " + words[0]);
		} else {
			// Unlike Bukkit, no permission listed for the command in plugin.yml is checked before
			// the plug-in runs it.
			command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
		}
	}

	// Prints to the console, without colour codes.
	public void print(String message){
		out.println(message.replaceAll("\u00a7.", ""));
	}

	public PluginManager getPluginManager(){
		return pluginManager;
	}

	public List<World> getWorlds(){
		return worlds;
	}

	public Player getPlayer(String name){
		Player player = players.get(name.toLowerCase());
		return player != null && player.isOnline() ? player : null;
	}

	// This stand-in's getPlayer matches whole names only.
	public Player getPlayerExact(String name){
		return getPlayer(name);
	}

	// A name never seen gives a player that is neither online nor has played before.
	public OfflinePlayer getOfflinePlayer(String name){
		Player player = players.get(name.toLowerCase());
		return player != null ? player : new OfflinePlayer(name);
	}

	public void broadcastMessage(String message){
		print(message);
		for(Player player : players.values()){
			if(player.isOnline()){
				player.sendMessage(message);
			}
		}
	}
}
