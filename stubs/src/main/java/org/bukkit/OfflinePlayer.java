// Stand-in for Bukkit's OfflinePlayer: a player the server knows of by name, online or not.
package org.bukkit;

public class OfflinePlayer {
	private final String name;
	protected boolean online, playedBefore;

	public OfflinePlayer(String name){
		this.name = name;
	}

	public String getName(){
		return name;
	}

	public boolean isOnline(){
		return online;
	}

	public boolean hasPlayedBefore(){
		return playedBefore;
	}

	public boolean isBanned(){
		return Bukkit.getServer().banned.contains(name.toLowerCase());
	}

	public void setBanned(boolean banned){
		if(banned){
			Bukkit.getServer().banned.add(name.toLowerCase());
		} else {
			Bukkit.getServer().banned.remove(name.toLowerCase());
		}
		Bukkit.getServer().print(name + (banned ? " is banned" : " is unbanned"));
	}
}
