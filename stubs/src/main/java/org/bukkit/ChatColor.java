// Stand-in for Bukkit's ChatColor: only the colours BDEssentials uses.
package org.bukkit;

public enum ChatColor {
	BLACK('0'), AQUA('b'), RED('c'), GOLD('6'), BOLD('l');

	private final char code;

	ChatColor(char code){
		this.code = code;
	}

	@Override
	public String toString(){
		return "\u00a7" + code;
	}
}
