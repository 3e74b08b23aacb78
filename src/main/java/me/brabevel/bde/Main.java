/*
 * A Bukkit plugin that adds server admin commands and blocks chat from muted players. onEnable
 * registers the class as its own event listener, and without that step onPlayerChat never runs.
 * onCommand picks a branch by command name, checks that branch's permission, then acts on the
 * sender, a named player, or every world. The mute and unmute branches write player names into the
 * static synchronized muted map. The chat handler reads that map on the chat event's thread and
 * cancels messages from any name it finds there.
 */
package me.brabevel.bde;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Bukkit builds this class as the plugin's main object, and the same object is also the listener
 * that receives chat events.
 */
public class Main extends JavaPlugin implements Listener{
	/**
	 * Key presence alone means muted; the value is always null. Keys are names as returned by
	 * getName, so a mute follows the name.
	 */
	public static Map<String, ArrayList<Block>> muted = Collections.synchronizedMap(new HashMap<String, ArrayList<Block>>());
	
    @Override
    public void onDisable(){
        getLogger().info("BDEssentials disabled!");
    }
    @Override
    public void onEnable(){
        getLogger().info("BDEssentials enabled!");
		// The plugin is passed as both the listener and its owner, so onPlayerChat is only called
		// while the plugin is enabled.
		Bukkit.getServer().getPluginManager().registerEvents(this, this);
    }

	/**
	 * Returns true whenever the command was dealt with, including permission refusals, bad words
	 * and unknown players, and also for command names no branch matches. It returns false only
	 * when a command gets two or more arguments, and Bukkit then shows that command's usage text.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args){
		// The help listing has no permission check, so any sender can see it.
		if(cmd.getName().equalsIgnoreCase("BDEssentials")){
			sender.sendMessage(ChatColor.GOLD + "                              -----=[BDEssentials]=-----");
			sender.sendMessage(ChatColor.AQUA + "/creative <player> or /survival <player>" + ChatColor.BLACK + " : " + ChatColor.AQUA + "Changes gamemode to survival or creative");
			sender.sendMessage(ChatColor.AQUA + "/time day, midday, night, or midnight" + ChatColor.BLACK + " : " + ChatColor.AQUA + "Changes the time to the value you put");
			sender.sendMessage(ChatColor.AQUA + "/ban <player>" + ChatColor.BLACK + " : " + ChatColor.AQUA + "Bans the targeted player");
			sender.sendMessage(ChatColor.AQUA + "/unban <player>" + ChatColor.BLACK + " : " + ChatColor.AQUA + "Unbans the targeted player");
			sender.sendMessage(ChatColor.AQUA + "/kick <player>"  + ChatColor.BLACK + " : " + ChatColor.AQUA + "Kicks targeted player");
			sender.sendMessage(ChatColor.AQUA + "/mute <player>"  + ChatColor.BLACK + " : " + ChatColor.AQUA + "Mutes targeted player");
			sender.sendMessage(ChatColor.AQUA + "/unmute <player>" + ChatColor.BLACK + " : " + ChatColor.AQUA + "Unmutes targeted player");
		} else if(cmd.getName().equalsIgnoreCase("creative")){
			if(!sender.hasPermission("bde.creative")){
				sender.sendMessage(ChatColor.RED + "You don't have permission to use this command");
			} else if(args.length == 0) {
				// With no argument the sender is the target, so the console is refused because it
				// has no game mode to change.
				if(!(sender instanceof Player)){
					sender.sendMessage(ChatColor.RED + "Cannot be called from console like this!");
				} else {
					Player player = (Player)sender;
					player.setGameMode(GameMode.CREATIVE);
					player.sendMessage(ChatColor.GOLD + "Gamemode changed to creative");
				}
			} else if(args.length == 1){
				// Only online players are searched, so a player who is offline is reported as not
				// found.
				Player targetPlayer = getServer().getPlayer(args[0]);
				if (targetPlayer != null){
					targetPlayer.setGameMode(GameMode.CREATIVE);
					sender.sendMessage(ChatColor.GOLD + "Changed " + targetPlayer.getName() + "'s gamemode to creative");
				} else {
					sender.sendMessage(ChatColor.RED + "Player " + args[0] + " was not found!");
				}
			} else {
				return false;
			}
		} else if(cmd.getName().equalsIgnoreCase("survival")){
			if(!sender.hasPermission("bde.survival")){
				sender.sendMessage(ChatColor.RED + "You don't have permission to use this command");
			} else if(args.length == 0){
				if(!(sender instanceof Player)){
					sender.sendMessage(ChatColor.RED + "Cannot be called from console like this!");
				} else {
					Player player = (Player)sender;
					player.setGameMode(GameMode.SURVIVAL);
					player.sendMessage(ChatColor.GOLD + "Gamemode changed to survival");
				}
			} else if(args.length == 1){
				Player targetPlayer = getServer().getPlayer(args[0]);
				if(targetPlayer == null){
					sender.sendMessage(ChatColor.RED + "Player " + args[0] + " was not found!");
				} else {
					targetPlayer.setGameMode(GameMode.SURVIVAL);
					sender.sendMessage(ChatColor.GOLD + "Changed " + targetPlayer.getName() + "'s gamemode to survival");
				}
			} else {
				return false;
			}
		} else if(cmd.getName().equalsIgnoreCase("time")){
			if(!sender.hasPermission("bde.time")){
				sender.sendMessage(ChatColor.RED + "You don't have permission to use this command");
			} else if(args.length == 0){
				sender.sendMessage(ChatColor.RED + "Usage: /time day, midday, night, or midnight");
			} else if(args.length == 1){
				if(args[0].equalsIgnoreCase("day")){
					// Each loaded world gets the same time, so all worlds stay in step. Time is
					// counted in ticks, and 0 is the start of the day cycle.
					for(World w : getServer().getWorlds()){
						w.setTime(0);
					}
					Bukkit.getServer().broadcastMessage(ChatColor.GOLD + "Time set to " + ChatColor.BOLD + "DAY");
				} else if(args[0].equalsIgnoreCase("midday")){
					for(World w : getServer().getWorlds()){
						w.setTime(6000);//12:00 PM
					}
					Bukkit.getServer().broadcastMessage(ChatColor.GOLD + "Time set to " + ChatColor.BOLD + "MIDDAY");
				} else if(args[0].equalsIgnoreCase("night")){
					for(World w : getServer().getWorlds()){
						w.setTime(12500);
					}
					Bukkit.getServer().broadcastMessage(ChatColor.GOLD + "Time set to " + ChatColor.BOLD + "NIGHT");
				} else if(args[0].equalsIgnoreCase("midnight")){
					for(World w : getServer().getWorlds()){
						w.setTime(18000);//12:00 AM
					}
					Bukkit.getServer().broadcastMessage(ChatColor.GOLD + "Time set to " + ChatColor.BOLD + "MIDNIGHT");
				} else {
					// An unknown word such as "dusk" gets the usage line, and the method still
					// returns true.
					sender.sendMessage(ChatColor.RED + "Usage: /time day, midday, night, or midnight");
				}
			} else {
				return false;
			}
		} else if(cmd.getName().equalsIgnoreCase("ban")){
			if(!sender.hasPermission("bde.ban")){
				sender.sendMessage(ChatColor.RED + "You don't have permission to use this command");
			} else if(args.length == 0){
				sender.sendMessage(ChatColor.RED + "Usage: /ban <player>");
			} else if(args.length == 1){
				// getOfflinePlayer gives back an object for any name. The test below, online or
				// has played before, is what decides whether the name is known: a misspelt name
				// that never joined gets "not found".
				OfflinePlayer targetPlayer = getServer().getOfflinePlayer(args[0]);
				if(targetPlayer != null && (targetPlayer.isOnline() || targetPlayer.hasPlayedBefore())){
					if(!targetPlayer.isBanned()){
						targetPlayer.setBanned(true);
						// Setting the ban does not disconnect anyone, so an online target is also
						// kicked to make the ban take effect at once.
						if(targetPlayer.isOnline()){
							// The player is looked up again as a Player because an OfflinePlayer
							// has no kick method.
							Player p = getServer().getPlayer(args[0]);
							if(p != null){
								p.kickPlayer(ChatColor.RED + "You have been banned.");
							}
						}
						// The ban is announced to the whole server, not just the sender.
						Bukkit.getServer().broadcastMessage(ChatColor.GOLD + targetPlayer.getName() + " has been banned.");
					} else {
						sender.sendMessage(ChatColor.RED + "That player is already banned!");
					}
				} else {
					sender.sendMessage(ChatColor.RED + "Player " + args[0] + " was not found!");
				}
			} else {
				return false;
			}
		} else if(cmd.getName().equalsIgnoreCase("unban")){
			if(!sender.hasPermission("bde.unban")){
				sender.sendMessage(ChatColor.RED + "You don't have permission to use this command");
			} else if(args.length == 0){
				sender.sendMessage(ChatColor.RED + "Usage: /unban <player>");
			} else if(args.length == 1){
				// Uses the same known-name test as ban, so a player who is offline but has joined
				// before can be unbanned.
				OfflinePlayer targetPlayer = getServer().getOfflinePlayer(args[0]);
				if(targetPlayer != null && (targetPlayer.isOnline() || targetPlayer.hasPlayedBefore())){
					if(targetPlayer.isBanned()){
						targetPlayer.setBanned(false);
						Bukkit.getServer().broadcastMessage(ChatColor.GOLD + targetPlayer.getName() + " has been unbanned");
					} else {
						sender.sendMessage(ChatColor.RED + "That player isn't banned!");
					}
				} else {
					sender.sendMessage(ChatColor.RED + "Player " + args[0] + " was not found!");
				}
			} else {
				return false;
			}
		} else if(cmd.getName().equalsIgnoreCase("kick")){
			if(!sender.hasPermission("bde.kick")){
				sender.sendMessage(ChatColor.RED + "You don't have permission to use this command");
			} else if(args.length == 0){
				sender.sendMessage(ChatColor.RED + "Usage: /kick <player>");
			} else if(args.length == 1){
				// Kicking needs an online player, so it uses the online lookup and not the offline
				// one used by ban.
				Player targetPlayer = getServer().getPlayer(args[0]);
				if(targetPlayer == null){
					sender.sendMessage(ChatColor.RED + "Player " + args[0] + " was not found!");
				} else {
					targetPlayer.kickPlayer("You have been kicked from the server.");
					sender.sendMessage(ChatColor.GOLD + "Player kicked.");
				}
			} else {
				return false;
			}
		} else if(cmd.getName().equalsIgnoreCase("mute")){
			if(!sender.hasPermission("bde.mute")){
				sender.sendMessage(ChatColor.RED + "You don't have permission to use this command");
			} else if(args.length == 0){
				sender.sendMessage(ChatColor.RED + "Usage: /mute <player>");
			} else if(args.length == 1){
				// Passing the known-name test lets a player who has joined before be muted while
				// offline, and the mute applies when they next chat.
				OfflinePlayer targetPlayer = getServer().getOfflinePlayer(args[0]);
				if(targetPlayer != null && (targetPlayer.isOnline() || targetPlayer.hasPlayedBefore())){
					if(!muted.containsKey(targetPlayer.getName())){ //If targetPlayer is not yet muted
						// The entry is stored under the name from getName, which is the same key
						// the chat handler checks. The map is held only in memory, and nothing in
						// this class saves or reloads it.
						muted.put(targetPlayer.getName(), null); //add targetPlayer to muted
						sender.sendMessage(ChatColor.GOLD + "Player muted");
						// The notice reaches the target only if they are online and their name
						// matches the argument exactly.
						Player p = getServer().getPlayerExact(args[0]);
						if(p != null){
							p.sendMessage(ChatColor.RED + "You have been muted.");
						}
					} else { //If targetPlayer is already muted
						sender.sendMessage(ChatColor.RED + "Player already muted!");
					}
				} else {
					sender.sendMessage(ChatColor.RED + "Player " + args[0] + " was not found!");
				}
			} else {
				return false;
			}
		} else if(cmd.getName().equalsIgnoreCase("unmute")){
			if(!sender.hasPermission("bde.unmute")){
				sender.sendMessage(ChatColor.RED + "You don't have pemrission to use this command");
			} else if(args.length == 0){
				sender.sendMessage(ChatColor.RED + "Usage: /unmute <player>");
			} else if(args.length == 1){
				// An unmute is checked against the same name key that mute stored, so it only
				// matches if the player still has that name.
				OfflinePlayer targetPlayer = getServer().getOfflinePlayer(args[0]);
				if(targetPlayer != null && (targetPlayer.isOnline() || targetPlayer.hasPlayedBefore())){
					if(muted.containsKey(targetPlayer.getName())){ //If targetPlayer is muted
						muted.remove(targetPlayer.getName()); //remove targetPlayer from muted
						sender.sendMessage(ChatColor.GOLD + "Player unmuted");
						Player p = getServer().getPlayerExact(args[0]);
						if(p != null){
							p.sendMessage(ChatColor.GOLD + "You are now unmuted");
						}
					} else if(!muted.containsKey(targetPlayer.getName())){ //If targetPlayer isn't muted
						sender.sendMessage(ChatColor.RED + "Player isn't muted");
					}
				} else {
					sender.sendMessage(ChatColor.RED + "Player " + args[0] + " was not found!");
				}
			} else {
				return false;
			}
		}
		return true;
	}

	@EventHandler
	public void onPlayerChat(AsyncPlayerChatEvent e){
		Player player = e.getPlayer();
		if(muted.containsKey(player.getName())){
			try {
				// Cancelling stops the message from reaching anyone. If cancelling throws, the
				// message text is set to empty instead.
				e.setCancelled(true);
			} catch(Exception ex){
				e.setMessage("");
			}
		}
	}
}
