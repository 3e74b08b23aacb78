// Stand-in for Bukkit's World: a name and its time of day.
package org.bukkit;

public class World {
	private final String name;
	private long time;

	World(String name){
		this.name = name;
	}

	public void setTime(long time){
		this.time = time;
		Bukkit.getServer().print(name + " time is now " + this.time);
	}
}
