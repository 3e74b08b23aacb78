// Stand-in for Bukkit's Command: a command from a plug-in's plugin.yml, run by its plug-in.
package org.bukkit.command;

import org.bukkit.plugin.java.JavaPlugin;

public class Command {
	private final String name, usage;
	private final JavaPlugin owner;

	public Command(String name, String usage, JavaPlugin owner){
		this.name = name;
		this.usage = usage;
		this.owner = owner;
	}

	public String getName(){
		return name;
	}

	// As on Bukkit, a command that returns false shows its usage.
	public void execute(CommandSender sender, String label, String[] args){
		if(!owner.onCommand(sender, this, label, args)){
			sender.sendMessage(usage.replace("<command>", label));
		}
	}
}
