// Stand-in for Bukkit's Player: a known player who can be online, type commands and chat.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public class Player extends OfflinePlayer implements CommandSender {
	private boolean op;
	private GameMode gameMode = GameMode.SURVIVAL;

	public Player(String name){
		super(name);
	}

	public void setOp(boolean op){
		this.op = op;
	}

	// Undeclared permissions default to operators.
	public boolean hasPermission(String permission){
		return op;
	}

	public void sendMessage(String message){
		Bukkit.getServer().print("[" + getName() + "] " + message);
	}

	public void setGameMode(GameMode gameMode){
		this.gameMode = gameMode;
		Bukkit.getServer().print(getName() + " game mode is now " + this.gameMode);
	}

	public void kickPlayer(String reason){
		online = false;
		Bukkit.getServer().print(getName() + " was kicked: " + reason);
	}
}
