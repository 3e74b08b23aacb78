// Stand-in for Bukkit's JavaPlugin: the base class of a plug-in's main class.
package org.bukkit.plugin.java;

import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public class JavaPlugin {
	private Logger logger;

	// Called by the stand-in server once the plug-in is made, before onEnable.
	public final void setLogger(Logger logger){
		this.logger = logger;
	}

	public Logger getLogger(){
		return logger;
	}

	public Server getServer(){
		return Bukkit.getServer();
	}

	public void onEnable(){
	}

	public void onDisable(){
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args){
		return false;
	}
}
